/*
 * Forwards a tap on the full-width search button, shown to non-members, to the adapter's listener
 * with the row's prebuilt SearchSimple.
 */
package kz.garravan.ui.adapter;

import android.view.View;

import kz.garravan.domain.model.SearchSimple;

class SearchFullButtonListener implements View.OnClickListener {

    final RouteAdapter adapter;

    final SearchSimple search;

    SearchFullButtonListener(RouteAdapter adapter, SearchSimple search) {
        this.adapter = adapter;
        this.search = search;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onSearch(search);
    }

}
