/*
 * Forwards a start-button tap to the adapter's current listener with the route id captured when
 * the row was bound.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class StartClickListener implements View.OnClickListener {

    final RouteAdapter adapter;

    final long routeId;

    StartClickListener(RouteAdapter adapter, long routeId) {
        this.adapter = adapter;
        this.routeId = routeId;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onStartRoute(routeId);
    }
}
