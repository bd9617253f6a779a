/*
 * Asks the server to start password recovery for the email given at construction and reports
 * success as a Boolean from the background load.
 */
package kz.garravan.domain.loader;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import kz.garravan.domain.remote.AccountApi;

public class StringActionLoader extends BaseProfileLoader {

    private static final String TAG = AccountLoader.class.getSimpleName();

    private AccountApi repository;

    private String email;

    public StringActionLoader(Context context, String email) {
        super(context);
        this.email = email;
        repository = new AccountApi(context);
    }

    /**
     * Returns true once recoverPassword returns without throwing after a one-second pause, and
     * false after handleException on any failure, so the caller learns only whether the request
     * went through.
     */
    public Boolean recoverPassword() {
        try {
            Log.d(TAG, "loadInBackground start");

            TimeUnit.SECONDS.sleep(1);

            repository.recoverPassword(email);

            Log.d(TAG, "loadInBackground stop");
            return true;
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }


    @Override
    public Object loadInBackground() {
        return recoverPassword();
    }
}
