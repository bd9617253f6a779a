/*
 * Forwards a tap on the compact search button to the adapter's listener with the SearchSimple
 * built for that row during binding.
 */
package kz.garravan.ui.adapter;

import android.view.View;

import kz.garravan.domain.model.SearchSimple;

class SearchButtonListener implements View.OnClickListener {

    final RouteAdapter adapter;

    final SearchSimple search;

    SearchButtonListener(RouteAdapter adapter, SearchSimple search) {
        this.adapter = adapter;
        this.search = search;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onSearch(search);
    }
}
