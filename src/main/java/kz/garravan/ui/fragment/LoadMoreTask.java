/*
 * Runnable that requests the next page of older messages; one shared instance lets the fragment
 * cancel it with removeCallbacks.
 */
package kz.garravan.ui.fragment;

class LoadMoreTask implements Runnable {
    final MessagesFragment fragment;

    LoadMoreTask(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadNextPart();
    }
}
