/*
 * Keeps a signed-in account available for the loader-driven screens built on this activity.
 * onResume registers authReceiver for the logged-in and logged-out broadcasts and then calls
 * checkAccountState. That method starts the add-account flow when AccountHelper finds no account,
 * and reports a finished add through onAccountAddedAfterResume. onPause unregisters the receiver,
 * so the two calls must stay paired. Unauthorized signals from a loader or from a child activity's
 * 401 result both go through handleUnauthorized. removeAccount picks the removeAccount overload
 * that suits the platform level.
 */
package kz.garravan.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.util.Log;

import kz.garravan.account.AccountHelper;
import kz.garravan.util.AppUtils;

public abstract class AccountActivity extends BaseLoaderActivity {
    static final String TAG = AccountActivity.class.getSimpleName();
    private Handler handler;
    private boolean accountRemoving;
    private boolean accountAdding;
    boolean addAccountOnResume;
    private AccountManager accountManager;
    private final BroadcastReceiver authReceiver = new AuthStateReceiver(this);
    private final AccountManagerCallback removeAccountCallback = new AccountRemoveBundleCallback(this);
    private final AccountManagerCallback removeAccountCallbackLegacy = new AccountRemoveBooleanCallback(this);
    boolean accountAddedPending;
    boolean unauthorizedHandled;

    /**
     * Order matters here. ensureAccount runs first, so when there is no account it sets
     * accountAdding and the next hasAccount check fails. Only a later call, made once the add flow
     * has produced an account, takes that first branch. Both "added" branches also clear
     * unauthorizedHandled, so the next 401 is reported again.
     */
    protected void checkAccountState() {
        ensureAccount();
        if (AccountHelper.hasAccount(getTwApplication()) && accountAdding) {
            accountAdding = false;
            unauthorizedHandled = false;
            onAccountAddedAfterResume();
        }
        if (accountAddedPending) {
            accountAddedPending = false;
            unauthorizedHandled = false;
            onAccountAddedAfterResume();
        }
        // This block clears accountAddedPending but leaves addAccountOnResume as it is.
        if (addAccountOnResume) {
            accountAddedPending = false;
            onAccountReady();
        }
    }

    protected void onAccountReady() {}

    /**
     * accountAdding is set before the call so checkAccountState can notice the finished add on a
     * later resume. Passing this as the activity lets AccountManager launch the authenticator's
     * screen itself. The null handler makes AccountFinishCallback run on the main thread.
     */
    protected void addAccount(AccountManager manager) {
        accountAdding = true;
        manager.addAccount("kz.garravan", "kz.garravan.TOKEN_FULL_ACCESS", null, null, this, new AccountFinishCallback(this), null);
    }

    @Override
    protected void onLoadUnauthorized(Loader loader) {
        this.handleUnauthorized();
    }

    /**
     * accountRemoving is cleared whatever the outcome. After a successful removal, ensureAccount
     * starts adding a new account if none is left.
     */
    protected void onAccountRemoved(boolean removed) {
        accountRemoving = false;
        if (removed) {
            ensureAccount();
        }
    }

    /**
     * Initiates adding of an account when the user is not logged in
     */
    protected void ensureAccount() {
        // Uses the accountManager obtained in onCreate, so it must not run before onCreate.
        if (!AccountHelper.hasAccount(getTwApplication())) {
            addAccount(accountManager);
        }
    }

    public void handleUnauthorized() {
        Log.d(TAG, "handleUnautorized");
        // The flag turns a burst of 401s from several loaders into a single onUnauthorized. With
        // no account there is nothing to sign out, so the call is skipped.
        if (AccountHelper.hasAccount(getTwApplication()) && !unauthorizedHandled) {
            unauthorizedHandled = true;
            Log.d(TAG, "onAccountUnautorized");
            onUnauthorized();
        }
    }

    public abstract void onUnauthorized();

    protected void removeAccount() {
        accountRemoving = true;
        Account account = AccountHelper.getAccount(this);
        // When no account is found, neither callback runs and accountRemoving stays true.
        if (account != null) {
            // The overload that takes an Activity and reports a Bundle exists from API 22. Older
            // platforms only have the Boolean-result form, hence the two callbacks.
            if (AppUtils.isLollipopMr1OrLater()) {
                accountManager.removeAccount(account, this, removeAccountCallback, handler);
            } else {
                accountManager.removeAccount(account, removeAccountCallbackLegacy, handler);
            }
        }
    }

    protected void onAccountAdded() {
        Log.d(TAG, "onAccountAdded");
    }

    protected void onAccountAddedAfterResume() {
        Log.d(TAG, "onAccountAddedAfterResume");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            // result code reported by a child activity for an unauthorized user
            case 401:
            this.handleUnauthorized();
            break;
            default:
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        handler = new Handler(Looper.getMainLooper());
        accountManager = AccountManager.get(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        handler = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Lets a sender close an existing instance by delivering an intent with this extra.
        if (intent.hasExtra("finish_activity")) {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        unregisterReceiver(authReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        IntentFilter filter = new IntentFilter();
        filter.addAction("kz.garravan.ACTION_LOGGED_OUT");
        filter.addAction("kz.garravan.ACTION_LOGGED_IN");
        registerReceiver(authReceiver, filter);
        this.checkAccountState();
    }
}
