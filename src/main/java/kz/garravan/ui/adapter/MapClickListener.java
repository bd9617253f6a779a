/*
 * Forwards a map button click to the adapter's route listener with the row position stored in the
 * button's plain tag; it is ignored while no listener is set.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class MapClickListener implements View.OnClickListener {
    final RouteAdapter2 adapter;

    MapClickListener(RouteAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.routeClickListener != null) {
            adapter.routeClickListener.onMapClick(v, (Integer) v.getTag());
        }
    }
}
