/*
 * Posted runnable that asks RequestListFragment to request the next page.
 */
package kz.garravan.ui.fragment;

class LoadMoreRunnable implements Runnable {

	private final RequestListFragment owner;

	LoadMoreRunnable(RequestListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.loadNextPart();
	}

}
