/*
 * Turns tracking broadcasts into tracking UI changes on the event detail activity. A stop
 * broadcast clears the activity's tracking flag and hides the UI for any event. A start broadcast
 * shows the UI only when its event_id extra equals the activity's eventId.
 */
package kz.garravan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class EventDetailReceiver extends BroadcastReceiver {
    final EventDetailActivity activity;

    EventDetailReceiver(EventDetailActivity eventDetailActivity) {
        activity = eventDetailActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(EventDetailActivity.TAG, "onReceive " + intent.getAction());
        if (intent.getAction().equals("kz.garravan.ACTION_TRACKING_STOPED")) {
            Log.d(EventDetailActivity.TAG, "kz.garravan.ACTION_TRACKING_STOPED");
            activity.tracking = false;
            activity.hideTrackingUI(true);
        } else if (intent.getAction().equals(
                "kz.garravan.ACTION_TRACKING_STARTED")) {
            // A missing extra reads as 0.
            if (intent.getLongExtra("event_id", 0) == activity.eventId) {
                activity.showTrackingUI(true);
            }
        }
    }
}
