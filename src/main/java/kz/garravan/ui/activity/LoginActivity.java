package kz.garravan.ui.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.vk.sdk.VKSdk;

import kz.garravan.R;
import kz.garravan.ui.fragment.LoginCallbacks;
import kz.garravan.ui.fragment.LoginChoiceFragment;
import kz.garravan.ui.fragment.LoginFragment;

/**
 * Sign-in screen started by GarravanAuthenticator.addAccount. R.id.fragment holds either the
 * choice of sign-in ways or the e-mail form. When a fragment reports a ready account, the account
 * is added with its token and user id, and the result goes back to the authenticator response.
 */
public class LoginActivity extends BaseLoaderActivity implements LoginCallbacks {
    static final String TAG = LoginActivity.class.getSimpleName();

    View statusLayout;
    View fragmentContainer;

    private AccountAuthenticatorResponse response;
    private Bundle result;

    /**
     * Shows the form again, for example after a failed VK sign-in.
     */
    void showForm() {
        setProgressVisible(false);
    }

    @Override
    public void onAccountReady(Account account, String secret, String serverToken, long userId) {
        Log.d(TAG, "onAccountReady " + account.name + " userId=" + userId);
        AccountManager accountManager = AccountManager.get(this);
        accountManager.addAccountExplicitly(account, secret, null);
        accountManager.setAuthToken(account, "kz.garravan.TOKEN_FULL_ACCESS", serverToken);
        // AccountHelper reads the token and the user id from these keys.
        accountManager.setUserData(account, "kz.garravan.AUTH_TOKEN", serverToken);
        accountManager.setUserData(account, "kz.garravan.USER_ID", String.valueOf(userId));
        sendBroadcast(new Intent("kz.garravan.ACTION_LOGGED_IN"));

        result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, serverToken);
        setResult(RESULT_OK, new Intent().putExtras(result));
        finish();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        statusLayout.setVisibility(View.VISIBLE);
        statusLayout.animate().setDuration(shortAnimTime).alpha(visible ? 1 : 0)
                .setListener(new LoginFormShowListener(this, visible));
        fragmentContainer.setVisibility(View.VISIBLE);
        fragmentContainer.animate().setDuration(shortAnimTime).alpha(visible ? 0 : 1)
                .setListener(new LoginFormHideListener(this, visible));
    }

    @Override
    public void setFormVisible(boolean visible) {
        // true shows the e-mail and password form, false the choice of sign-in ways.
        Fragment fragment = visible ? new LoginFragment() : new LoginChoiceFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }

    /**
     * Answers the authenticator response: the account on success, a cancel otherwise.
     */
    @Override
    public void finish() {
        if (response != null) {
            if (result != null) {
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            response = null;
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VK answers the activity; the Facebook result reaches LoginChoiceFragment through super.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VkLoginListener(this))) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);

        statusLayout = findViewById(R.id.login_status);
        fragmentContainer = findViewById(R.id.fragment);

        response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            response.onRequestContinued();
        }

        if (savedInstanceState == null) {
            setFormVisible(false);
        }
    }
}
