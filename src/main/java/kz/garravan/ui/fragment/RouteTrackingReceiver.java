/*
 * Keeps a RouteMapFragment's tracking state in step with broadcasts. A stop broadcast always
 * clears tracking and hides the tracking UI. A start broadcast shows the tracking UI only when its
 * "route_id" extra, which defaults to 0, matches the fragment's route. These action strings must
 * match the ones RouteMapFragment registers in onResume.
 */
package kz.garravan.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class RouteTrackingReceiver extends BroadcastReceiver {

    final RouteMapFragment fragment;

    RouteTrackingReceiver(RouteMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("kz.garravan.ACTION_TRACKING_STOPED")) {
            Log.d(RouteMapFragment.TAG, "kz.garravan.ACTION_TRACKING_STOPED");
            fragment.setTracking(false);
            fragment.hideTrackingUI(true);
        } else if (intent.getAction().equals("kz.garravan.ACTION_TRACKING_STARTED")) {
            long startedRouteId = intent.getLongExtra("route_id", 0);
            if (startedRouteId == fragment.routeId) {
                fragment.setTracking(true);
                fragment.showTrackingUI(true);
            }
        }
    }
}
