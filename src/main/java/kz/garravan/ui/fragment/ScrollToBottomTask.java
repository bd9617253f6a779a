/*
 * Scrolls the list to the adapter's last index when it has rows; it is posted when the soft
 * keyboard opens while the last row was visible.
 */
package kz.garravan.ui.fragment;

class ScrollToBottomTask implements Runnable {

    final MessagesFragment fragment;

    ScrollToBottomTask(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if(fragment.getListAdapter().getCount() > 0)
            fragment.getListView().setSelection(fragment.getListAdapter().getCount() - 1);
    }
}
