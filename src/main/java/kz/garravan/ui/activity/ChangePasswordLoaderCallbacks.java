/*
 * Loader callbacks that run the password change. onCreateLoader builds an AuthTokenLoader from the
 * email and both password fields, shows progress and marks the activity busy. When loading
 * finishes, the busy flag and the dialog are cleared. A returned token is then stored on the first
 * account with the new password, a login broadcast is sent and the screen closes. Errors go
 * through ChangePasswordLoadListener, and a reset only clears the busy flag and the progress
 * dialog.
 */
package kz.garravan.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.Toast;

import kz.garravan.R;
import kz.garravan.domain.loader.AuthTokenLoader;
import kz.garravan.domain.model.AuthToken;

class ChangePasswordLoaderCallbacks implements LoaderManager.LoaderCallbacks
{
    final ChangePasswordActivity activity;

    ChangePasswordLoaderCallbacks(ChangePasswordActivity activity)
    {
        this.activity = activity;
    }

    public void handleLoadFinished(Loader<AuthToken> loaderToken, AuthToken token)
    {
        Log.d(ChangePasswordActivity.TAG, "onLoadFinished");
        activity.busy = false;
        activity.hideProgress();
        // A null token leaves the accounts untouched and keeps the form open for another try.
        if (token != null) {
            AccountManager accountManager = AccountManager.get(activity);
            Account[] accounts = accountManager.getAccountsByType("kz.garravan");
            // Only the first "kz.garravan" account is updated. With no such account nothing is
            // stored and the screen stays open.
            if (accounts.length != 0) {
                // The same token is stored both as the full-access auth token and as user data.
                // The new password is read back from the field.
                accountManager.setAuthToken(accounts[0], "kz.garravan.TOKEN_FULL_ACCESS", token.getToken());
                accountManager.setPassword(accounts[0], activity.newPasswordField.getText().toString());
                accountManager.setUserData(accounts[0], "kz.garravan.AUTH_TOKEN", token.getToken());
                // Receivers such as AuthStateReceiver treat this broadcast like a fresh login and
                // call onAccountAdded.
                Intent intent = new Intent("kz.garravan.ACTION_LOGGED_IN");
                activity.sendBroadcast(intent);
                Toast.makeText(activity, R.string.change_password_success, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        activity.showProgress(R.string.progress_change_password);
        AuthTokenLoader authTokenLoader = new AuthTokenLoader(activity.getTwApplication(),
                activity.email,
                activity.currentPasswordField.getText().toString(),
                activity.newPasswordField.getText().toString());
        // From here on the click listener ignores taps, until onLoadFinished or onLoaderReset
        // clears the busy flag.
        authTokenLoader.setErrorCallback(new ChangePasswordLoadListener(this));
        activity.busy = true;

        return authTokenLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        // The data must be an AuthToken or null. The cast bridges the raw LoaderCallbacks type to
        // the typed handler.
        handleLoadFinished(loader, (AuthToken)data);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        activity.busy = false;
        activity.hideProgress();
    }
}
