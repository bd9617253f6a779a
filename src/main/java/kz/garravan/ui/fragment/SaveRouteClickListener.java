/*
 * On click, copies the edit form into the fragment's route, creating one if needed, and passes it
 * to the callbacks' onRouteSelected. Nothing happens when there are no callbacks or validateFields
 * returns false.
 */
package kz.garravan.ui.fragment;

import android.util.Log;
import android.view.View;

import kz.garravan.domain.model.Route;

class SaveRouteClickListener implements View.OnClickListener {

    final RouteEditMapFragment fragment;

    SaveRouteClickListener(RouteEditMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Log.d(RouteEditMapFragment.TAG, "Click");
        if (fragment.callbacks != null && fragment.validateFields()) {
            if (fragment.route == null) {
                fragment.route = new Route();
            }
            fragment.route.setStartpointName(fragment.pointAView.getText().toString());
            fragment.route.setStartpointMark(fragment.pointAMarkEdit.getText().toString());
            fragment.route.setEndpointName(fragment.pointBView.getText().toString());
            fragment.route.setEndpointMark(fragment.pointBMarkEdit.getText().toString());
            // Latitude goes into the x fields and longitude into the y fields. Both markers are
            // read here, so they must be non-null once validation has passed.
            fragment.route.setStartpointx(fragment.pointAMarker.getPosition().latitude);
            fragment.route.setStartpointy(fragment.pointAMarker.getPosition().longitude);
            fragment.route.setEndpointx(fragment.pointBMarker.getPosition().latitude);
            fragment.route.setEndpointy(fragment.pointBMarker.getPosition().longitude);
            fragment.callbacks.onRouteSelected(fragment.route);
        }
    }
}
