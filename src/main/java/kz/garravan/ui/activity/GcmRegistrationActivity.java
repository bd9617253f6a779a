/*
 * Adds GCM push registration to account screens. Both onCreate and onAccountAddedAfterResume call
 * registerGcm; onCreate does so only on a first creation when an account exists. registerGcm
 * checks Play Services and starts GcmRegisterTask only when no registration id is stored. The task
 * fills the shared context, registrationId and gcm fields and calls sendRegistrationToServer from
 * its background thread.
 */
package kz.garravan.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import kz.garravan.account.AccountHelper;
import kz.garravan.domain.remote.PushClient;
import kz.garravan.util.NotificationHelper;

public abstract class GcmRegistrationActivity extends AccountActivity
{
    static final String TAG = GcmRegistrationActivity.class.getSimpleName();

    /**
     * Application context set in onCreate. registerGcm and the task both read it, so registration
     * must not start before onCreate.
     */
    Context context;
    String registrationId;
    GoogleCloudMessaging gcm;

    private void registerInBackground()
    {
        new GcmRegisterTask(this).execute(null, null, null);
    }

    // Sends the registration to the server; drops the GCM registration if the server rejects it.
    // Returns whether the server took it.
    boolean sendRegistrationToServer()
    {
        // The registration id is sent together with the OS release and the device model.
        boolean registered = new PushClient(getTwApplication()).registerPush(registrationId, Build.VERSION.RELEASE, Build.MODEL);
        if (!registered) {
            try {
                gcm.unregister();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return registered;
    }

    private boolean checkPlayServices()
    {
        boolean result;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // A user-recoverable problem shows the Play Services dialog with request code
                // 9000. Other problems finish the activity. Both paths return false, so
                // registration is skipped.
                GooglePlayServicesUtil.getErrorDialog(resultCode,
                        this,
                        9000).show();
            } else {
                Log.i(TAG, "Это устройство не поддерживается.");
                this.finish();
            }
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onAccountAddedAfterResume()
    {
        super.onAccountAddedAfterResume();
        Log.d(TAG, "onAccountAddedAfterResume");
        registerGcm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        context = getTwApplication();
        // savedInstanceState is null only on a first creation, so recreating or restoring the
        // screen does not trigger another registration.
        if (savedInstanceState == null && AccountHelper.hasAccount(context)) {
            registerGcm();
        }
    }

    public void registerGcm() {
        Log.d(TAG, "registerGCM");
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            registrationId =NotificationHelper.getRegistrationId(context);
            // Background registration starts only when no id is stored; otherwise the stored id
            // stays in registrationId.
            if (registrationId.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }
}
