/*
 * Click handler for the adapter's load-more (retry) row. It resumes paging, which clears the retry
 * state and re-attaches the scroll listener, then posts the next page load after 500 ms.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final SearchResultsFragment searchFragment;

    RefreshClickListener(SearchResultsFragment searchResultsFragment) {
        this.searchFragment = searchResultsFragment;
    }

    @Override
    public void onClick(View view) {
        searchFragment.resumePaging();
        searchFragment.handler.postDelayed(searchFragment.loadMoreRunnable, 500);
    }
}
