/*
 * Receives the tracking start and stop broadcasts for EventMapFragment and updates its tracking
 * flag and UI to match.
 */
package kz.garravan.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class TrackingStateReceiver extends BroadcastReceiver {

    final EventMapFragment fragment;

    TrackingStateReceiver(EventMapFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(EventMapFragment.TAG,"onReceive "+intent.getAction());
        // A stop broadcast hides the tracking UI whatever event was being tracked. A start
        // broadcast applies only when its event_id extra equals this fragment's event id, and a
        // missing extra reads as 0.
        if(intent.getAction().equals("kz.garravan.ACTION_TRACKING_STOPED")) {
            fragment.setTracking(false);
            fragment.hideTrackingUI(true);
        } else if(intent.getAction().equals("kz.garravan.ACTION_TRACKING_STARTED")) {
            long eventId = intent.getLongExtra("event_id", 0L);
            if(eventId==fragment.event.getEventId()) {
                fragment.setTracking(true);
                fragment.showTrackingUI(true);
            }
        }
    }
}
