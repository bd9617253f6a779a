/*
 * Exposes a GarravanAuthenticator's binder to the system account manager. The authenticator is
 * built from the application context in onCreate, which the framework calls before onBind.
 */
package kz.garravan.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * kz.garravan.account
 * Bind to this service, to use the garravan Authenticator
 *
 */
public class GarravanAuthenticatorService extends Service {
    private GarravanAuthenticator authenticator;

    public GarravanAuthenticatorService() {
        super();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.authenticator = new GarravanAuthenticator(getApplicationContext());
    }

}
