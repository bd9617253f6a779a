/*
 * Restarts scroll paging from the adapter's retry button and schedules the next page load after
 * 500 ms.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

	private final RequestListFragment owner;

	RetryClickListener(RequestListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.registerScrollListener();
		owner.handler.postDelayed(owner.loadMoreRunnable, 500L);
	}

}
