/*
 * Relays each result delivered to this ResultReceiver to a settable ResultCallback, passing the
 * result code, the "callbackAction" string taken from the bundle, and the bundle itself.
 */
package kz.garravan.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class SyncResultReceiver extends ResultReceiver {
    private ResultCallback listener;

    public SyncResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle data) {
        // Results that arrive while no listener is set are dropped, and data must be non-null
        // because getString is called on it.
        if (listener != null) {
            listener.onResult(resultCode, data.getString("callbackAction"), data);
        }
    }
}
