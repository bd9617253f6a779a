/*
 * Updates RouteDetailActivity from tracking broadcasts. A stopped broadcast clears tracking and
 * hides the tracking UI for any route. A started broadcast shows the UI only when its route_id
 * matches the activity's routeId.
 */
package kz.garravan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class RouteTrackingReceiver extends BroadcastReceiver {
	final RouteDetailActivity activity;

	RouteTrackingReceiver(RouteDetailActivity activity) {
        super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(RouteDetailActivity.TAG, "onReceive " + intent.getAction());
		if (intent.getAction().equals("kz.garravan.ACTION_TRACKING_STOPED")) {
            Log.d(RouteDetailActivity.TAG, "kz.garravan.ACTION_TRACKING_STOPED");
			this.activity.tracking = false;
			this.activity.hideTrackingUI(true);
		} else if (intent.getAction().equals("kz.garravan.ACTION_TRACKING_STARTED") && intent.getLongExtra("route_id", 0L) == this.activity.routeId) {
			this.activity.showTrackingUI(true);
		}

	}

}
