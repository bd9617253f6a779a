/*
 * Routes AccountManager.addAccount and removeAccount to the authenticator service the app
 * declares, by binding it and calling its IAccountAuthenticator interface. Each call creates a
 * Future, which is both the response the authenticator answers through and the future the caller
 * gets back. An answer carrying an intent leaves the Future pending while addAccount starts that
 * intent, and the login screen later answers through the same response. Callbacks are posted to
 * the caller's handler or the main looper, so they run only when that looper is idled. Removal is
 * posted to the main looper and removes the account only when the authenticator allows it.
 */
package kz.garravan.host;

import android.accounts.Account;
import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the account system, which Robolectric leaves out: addAccount and removeAccount
 * go to the app's own authenticator service (the one the manifest declares for
 * android.accounts.AccountAuthenticator), as Android's account manager does. addAccount starts the
 * intent the authenticator returns; its answer arrives through the response the login screen gets.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {

    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] features, Bundle options, final Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        // options is replaced with an empty Bundle when null, so the authenticator never gets null
        // options.
        final Future future = new Future(callback, handler);
        try {
            authenticator().addAccount(future, accountType, authTokenType, features,
                    options == null ? new Bundle() : options);
        } catch (Exception e) {
            // Any failure while binding or calling the authenticator becomes an error result, so
            // getResult() throws AuthenticatorException instead of the call failing.
            future.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
        }
        // future.intent is set only when the authenticator answered with KEY_INTENT, which leaves
        // the future pending. With an activity, the intent is started and the login screen
        // finishes the future later. Without one, the future finishes at once with a bundle
        // holding the intent, which the caller then starts.
        if (future.intent != null && activity != null) {
            activity.startActivity(future.intent);
        } else if (future.intent != null) {
            Bundle answer = new Bundle();
            answer.putParcelable(AccountManager.KEY_INTENT, future.intent);
            future.finish(answer, null);
        }
        return future;
    }

    @Implementation
    protected AccountManagerFuture<Bundle> removeAccount(final Account account, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        final Future future = new Future(callback, handler) {
            @Override
            public void onResult(Bundle result) {
                // The account is removed only when the authenticator allows it. super.onResult
                // then finishes the future with the same bundle.
                if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                    removeAccountExplicitly(account);
                }
                super.onResult(result);
            }
        };
        // As on a device, the app's own authenticator service answers only after the caller's
        // current main-thread work (e.g. the rest of an activity's start) is done.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    authenticator().getAccountRemovalAllowed(future, account);
                } catch (Exception e) {
                    future.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
                }
            }
        });
        return future;
    }

    /** Binds the authenticator service the app declares, as the system does. */
    private static IAccountAuthenticator authenticator() {
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching service is used, and a new instance is created and bound on every
        // call.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(intent, 0);
        // The account manager holds this permission; here its calls come from the app's process.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        try {
            Class<? extends Service> cls = Class.forName(found.get(0).serviceInfo.name)
                    .asSubclass(Service.class);
            Service service = Robolectric.buildService(cls, intent).create().get();
            return IAccountAuthenticator.Stub.asInterface(service.onBind(intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer of one request: the authenticator's response and the caller's future at once. */
    private static class Future extends IAccountAuthenticatorResponse.Stub
            implements AccountManagerFuture<Bundle> {
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        /**
         * result and error are set once by finish(); done marks that moment.
         */
        private Bundle result;
        private Exception error;
        private boolean done;
        Intent intent;

        Future(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            // Without a handler, callbacks go to the main looper, so they run only when it is
            // idled, for example by Host.settle().
            this.handler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
        }

        @Override
        public void onResult(Bundle value) {
            // An intent answer does not finish the future; it waits for a later answer through the
            // same response.
            if (value != null && value.containsKey(AccountManager.KEY_INTENT)) {
                intent = value.getParcelable(AccountManager.KEY_INTENT);
                return;
            }
            // An error code in a result bundle takes the same route as an onError call.
            if (value != null && value.containsKey(AccountManager.KEY_ERROR_CODE)) {
                onError(value.getInt(AccountManager.KEY_ERROR_CODE),
                        value.getString(AccountManager.KEY_ERROR_MESSAGE));
                return;
            }
            finish(value, null);
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Cancellation becomes OperationCanceledException and any other code becomes
            // AuthenticatorException; getResult() rethrows each with its own type.
            finish(null, code == AccountManager.ERROR_CODE_CANCELED
                    ? new OperationCanceledException(message) : new AuthenticatorException(message));
        }

        private void finish(Bundle value, Exception e) {
            // The first answer wins and later ones are ignored, so the callback is posted at most
            // once.
            if (done) {
                return;
            }
            done = true;
            result = value;
            error = e;
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(Future.this);
                    }
                });
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            // This never blocks. The error is checked first, and a future with no answer yet
            // throws at once instead of waiting.
            if (error instanceof OperationCanceledException) {
                throw (OperationCanceledException) error;
            }
            if (error != null) {
                throw (AuthenticatorException) error;
            }
            if (!done) {
                throw new AuthenticatorException("no answer yet");
            }
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit)
                throws OperationCanceledException, AuthenticatorException {
            // The timeout is ignored; this behaves like getResult().
            return getResult();
        }
    }
}
