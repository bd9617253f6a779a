/*
 * Forwards a click on a route row's companion view to the adapter's route listener, passing the
 * row position stored in the view's tag; it does nothing while no listener is set.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class CompanionClickListener implements View.OnClickListener {
    final RouteAdapter2 adapter;

    CompanionClickListener(RouteAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.routeClickListener != null) {
            adapter.routeClickListener.onCompanionClick(v, (Integer) v.getTag());
        }
    }
}
