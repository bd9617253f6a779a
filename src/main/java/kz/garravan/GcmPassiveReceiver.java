/*
 * Broadcast receiver that keeps the GCMIntentService it was built with but ignores every
 * broadcast, since onReceive is empty.
 */
package kz.garravan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * uninterested receiver
 */
class GcmPassiveReceiver extends BroadcastReceiver {
    final GCMIntentService service;

    GcmPassiveReceiver(GCMIntentService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
