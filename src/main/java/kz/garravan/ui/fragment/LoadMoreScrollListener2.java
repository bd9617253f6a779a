/*
 * Watches RecyclerView scrolling and schedules the next page load of SearchResultsFragment once
 * the visible rows come close to the end of the adapter. It reads and sets the fragment's
 * loadingMore flag, and the fragment clears that flag when a sync reply arrives, so one load is
 * queued at a time. Nothing happens while paging is off, because the fragment removes this
 * listener on failure and re-adds it through resumePaging.
 */
package kz.garravan.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

class LoadMoreScrollListener2 extends RecyclerView.OnScrollListener {

    final SearchResultsFragment searchFragment;

    LoadMoreScrollListener2(SearchResultsFragment searchResultsFragment) {
        this.searchFragment = searchResultsFragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        View firstView = recyclerView.getChildAt(0);
        if (firstView != null) {
            int firstVisibleItem = recyclerView.getChildAdapterPosition(firstView);
            // One past the last visible position: the first adapter position plus the number of
            // attached children. For example, first position 5 with 4 children gives 9.
            int lastVisibleItem = firstVisibleItem + recyclerView.getChildCount();
            Log.d(SearchResultsFragment.TAG, "firstVisible=" + firstVisibleItem + " lastVisiblePosition=" + lastVisibleItem);
            // start loading the next page when close to the end of the list
            if (!searchFragment.loadingMore && searchFragment.isMoreDataAvailable()) {
                // Triggers within two items of the end. With 12 items and lastVisibleItem 10, 12 -
                // 2 = 10 <= 10, so a load starts; with lastVisibleItem 9 it does not.
                if ((searchFragment.adapter.getItemCount() - 2) <= lastVisibleItem) {
                    // The flag is set before posting so later scroll events in the 500 ms delay do
                    // not queue a second load.
                    searchFragment.loadingMore = true;
                    Log.d(SearchResultsFragment.TAG, "Load More Data firstVisibleItem:" + firstVisibleItem);
                    searchFragment.handler.postDelayed(searchFragment.loadMoreRunnable, 500);
                }
            }
        }
    }
}
