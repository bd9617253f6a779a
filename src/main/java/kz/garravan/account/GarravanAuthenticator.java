/*
 * Account authenticator for the single kz.garravan account, reached through
 * GarravanAuthenticatorService's binder. addAccount refuses a second account or sends the user to
 * LoginActivity. getAuthToken returns a cached or password-fetched token, and otherwise falls back
 * to LoginActivity. Once removal is allowed, getAccountRemovalAllowed stops tracking and push
 * registration and posts AccountDataCleaner to the main looper; other operations return null.
 */
package kz.garravan.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import kz.garravan.R;
import kz.garravan.domain.loader.TokenStringLoader;
import kz.garravan.domain.remote.PushClient;
import kz.garravan.service.TrackingService;
import kz.garravan.ui.activity.LoginActivity;
import kz.garravan.util.NotificationHelper;

/**
 * kz.garravan.account
 * Authenticator for garravan accounts
 *
 */
public class GarravanAuthenticator extends AbstractAccountAuthenticator {
    public static final String TAG = GarravanAuthenticator.class.getSimpleName();
    final Context context;
    /**
     * This handler is created in a field initializer, so it binds to the Looper of the thread that
     * builds the authenticator. It reads context only when a message arrives, after the
     * constructor has set it.
     */
    private Handler responseHandler = new AlreadyExistsHandler(this);
    /**
     * This handler is bound to the main Looper explicitly, so the cleanup it runs lands on the
     * main thread whichever thread asks for removal.
     */
    private Handler mainHandler;


    public GarravanAuthenticator(final Context context) {
        super(context);
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    //BEGIN_INCLUDE(editProperties)
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        return null; // We don't have any
    }
    //END_INCLUDE(editProperties)

    /*
       * The user has requested to add a new account to the system. We return an intent that will launch our login screen,
       * or an error if an account has already been registered.
       */
    @Override
    //BEGIN_INCLUDE(addAccount)
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType, final String authTokenType, final String[] requiredFeatures, final Bundle options) {
        final Bundle ret = new Bundle();

        // Only one account is allowed: if AccountHelper finds any account of the kz.garravan type,
        // the result carries an error code and message instead of an intent.
        if (AccountHelper.hasAccount(context)) {
            // Don't add more than one account.
            ret.putInt(AccountManager.KEY_ERROR_CODE, 15);
            ret.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.account_already_exists));
            // The toast is not shown here directly; it is posted to responseHandler, which shows
            // it on its own Looper's thread.
            responseHandler.sendEmptyMessage(0);
        } else {
            final Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("kz.garravan.EXTRA_TOKEN_TYPE", accountType);
            // Passing the response inside the intent is how AccountManager lets the launched
            // screen answer this request.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            // Caller options are copied into the result next to the intent.
            if (options != null) {
                ret.putAll(options);
            }
            ret.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return ret;
    }
    //END_INCLUDE(addAccount)

    //BEGIN_INCLUDE(confirmCredentials)
    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) {
        return null; // Not supported
    }
    //END_INCLUDE(confirmCredentials)

    //BEGIN_INCLUDE(getAuthToken)
    /*
        * Returns the auth token saved in the account manager, or requests a new one with the saved password.
        */
    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle loginOptions) {
        Bundle ret = new Bundle();
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());

        //see if authToken has been saved
        String authToken = accountManager.peekAuthToken(account, authTokenType);
        //if authToken not found, use password to request new one
        if (TextUtils.isEmpty(authToken)) {
            // This is only reached when no token is cached. With no stored password either,
            // authToken stays empty and the login intent below is returned.
            String password = accountManager.getPassword(account);
            if (!TextUtils.isEmpty(password)) {
                // A token fetched here goes straight into the result bundle.
                authToken = TokenStringLoader.fetchToken(context, account.name, password);
            }
        }
        //return authToken if found
        if (!TextUtils.isEmpty(authToken)) {
            ret.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            ret.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            ret.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // With no token, the caller gets an intent for LoginActivity carrying the response and
            // the requested token type.
            final Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra("kz.garravan.EXTRA_TOKEN_TYPE", authTokenType);
            ret.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return ret;
    }
    //END_INCLUDE(getAuthToken)

    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle loginOptions) {
        return null;
    }

    //BEGIN_INCLUDE(hasFeatures)
    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response,
                              final Account account, final String[] features) {
        final Bundle result = new Bundle();
        // No features are reported for any account.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
    //END_INCLUDE(hasFeatures)

    @NonNull
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        // The base implementation allows removal, and the cleanup below runs only when that flag
        // is true.
        Bundle bundle = super.getAccountRemovalAllowed(response, account);

        Log.d(TAG, "getAccountRemovalAllowed " + bundle);
        boolean data = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        if (data) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            try {
                // The steps run in order inside one try. The first IOException skips the rest, but
                // AccountDataCleaner is still posted afterwards.
                context.stopService(new Intent(context, TrackingService.class));
                gcm.unregister();
                // The registration id is read after gcm.unregister from NotificationHelper's
                // storage, then sent to PushClient and removed locally.
                String registrationId = NotificationHelper.getRegistrationId(context.getApplicationContext());
                // The tracking provider preference is only logged.
                String provider = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("tracking_provider", "");
                Log.d(TAG, "provider = " + provider);
                PushClient pushClient = new PushClient(context);
                pushClient.unregisterPush(registrationId);
                NotificationHelper.removeRegistrationId(context, registrationId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The cleaner is posted rather than run here, so the bundle returns at once and the
            // data wipe happens later on the main thread.
            mainHandler.post(new AccountDataCleaner(this));
        }
        return bundle;
    }
}
