/*
 * Forwards a tap on a route card to the adapter's current listener, passing the route id captured
 * when the row was bound.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class CardClickListener implements View.OnClickListener {

    final RouteAdapter adapter;

    final long routeId;

    CardClickListener(RouteAdapter adapter, long routeId) {
        this.adapter = adapter;
        this.routeId = routeId;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onCardClick(v, routeId);
    }
}
