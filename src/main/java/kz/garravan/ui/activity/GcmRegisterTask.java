/*
 * Background task that registers the device with GCM on behalf of a GcmRegistrationActivity and
 * then sends the id to the server. It writes the GCM instance and the registration id into the
 * host's fields. Its result message is only logged, on the UI thread.
 */
package kz.garravan.ui.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import kz.garravan.util.NotificationHelper;

class GcmRegisterTask extends AsyncTask<Void, Void, String>
{
    final GcmRegistrationActivity host;

    GcmRegisterTask(GcmRegistrationActivity activity)
    {
        super();
        host = activity;
    }

    protected String registerDevice(Void... params)
    {
        String msg;
        try {
            // The host may not have a GCM instance yet, so one is created from the host's context.
            if (host.gcm == null) {
                host.gcm = GoogleCloudMessaging.getInstance(host.context);
            }
            host.registrationId = host.gcm.register("YOUR_GCM_SENDER_ID");
            msg = "Device registered, registration ID=" + host.registrationId;
            // The server call also runs on this background thread. Only an id the server took is
            // stored, so a refused one is registered again on the next start.
            if (host.sendRegistrationToServer()) {
                NotificationHelper.storeRegistrationId(host.context, host.registrationId);
            }
        } catch (IOException ex) {
            // An IOException becomes an error message, and no id is stored.
            msg = "Error :" + ex.getMessage();
        }
        return msg;
    }

    protected void logResult(String result)
    {
        Log.d(GcmRegistrationActivity.TAG, result);
    }

    @Override
    protected String doInBackground(Void... params)
    {
        return registerDevice(params);
    }

    @Override
    protected void onPostExecute(String msg)
    {
        logResult(msg);
    }
}
