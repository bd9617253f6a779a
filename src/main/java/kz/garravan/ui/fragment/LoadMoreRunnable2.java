/*
 * Runnable that SearchResultsFragment posts through its handler; when it runs, the fragment
 * requests its next page of ten search results.
 */
package kz.garravan.ui.fragment;

class LoadMoreRunnable2 implements Runnable {

    final SearchResultsFragment searchFragment;

    LoadMoreRunnable2(SearchResultsFragment searchResultsFragment) {
        this.searchFragment = searchResultsFragment;
    }

    @Override
    public void run() {
        searchFragment.loadNextPart();
    }
}
