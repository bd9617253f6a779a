/*
 * Forwards a request button click to the adapter's route listener with the row position stored in
 * the button's plain tag; it is ignored while no listener is set.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class RequestClickListener implements View.OnClickListener {
    final RouteAdapter2 adapter;

    RequestClickListener(RouteAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.routeClickListener != null) {
            adapter.routeClickListener.onRequestClick(v, (Integer) v.getTag());
        }
    }
}
