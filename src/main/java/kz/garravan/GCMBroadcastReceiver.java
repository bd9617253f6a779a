/*
 * Rewrites each incoming intent's component to GCMIntentService in this package and starts it with
 * startWakefulService. That keeps a wake lock held until the service calls completeWakefulIntent.
 */
package kz.garravan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	private static final String TAG = GCMBroadcastReceiver.class.getSimpleName();

	public GCMBroadcastReceiver() {
		Log.d(TAG, "Created");
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");

		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
	
}
