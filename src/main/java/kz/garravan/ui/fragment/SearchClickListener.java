/*
 * Forwards taps on the search button to SearchFormFragment.submitSearch, which builds the query
 * and notifies the host activity.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final SearchFormFragment fragment;

    SearchClickListener(SearchFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitSearch();
    }
}
