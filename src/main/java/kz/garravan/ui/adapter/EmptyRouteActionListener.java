/*
 * Supplies a do-nothing RouteActionListener that RouteAdapter installs by default, so its click
 * listeners can call adapter.listener before setListener is ever called without a null check.
 */
package kz.garravan.ui.adapter;

import android.view.View;

import kz.garravan.domain.model.SearchSimple;

class EmptyRouteActionListener implements RouteActionListener {

    final RouteAdapter adapter;

    EmptyRouteActionListener(RouteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onStartRoute(long routeId) {

    }

    @Override
    public void onMoreClick(View view, int position) {

    }

    @Override
    public void onCardClick(View view, long routeId) {

    }

    @Override
    public void onSearch(SearchSimple search) {

    }

    @Override
    public void onStopRoute(long id) {

    }
}
