/*
 * Follows the same flow as the Boolean removal callback, for account calls that report the outcome
 * inside a Bundle under AccountManager.KEY_BOOLEAN_RESULT. The flag goes to
 * AccountActivity.onAccountRemoved, and a false flag also shows an error toast. Exceptions are
 * only logged.
 */
package kz.garravan.ui.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import kz.garravan.R;

class AccountRemoveBundleCallback implements AccountManagerCallback<Bundle>
{
    final AccountActivity activity;

    AccountRemoveBundleCallback(AccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future)
    {
        try {
            Bundle bundle = future.getResult();
            // A Bundle without this key yields false, which counts as a failed removal and shows
            // the toast.
            boolean result = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
            activity.onAccountRemoved(result);
            if (!result) {
                Toast.makeText(activity, R.string.error_account_remove, Toast.LENGTH_SHORT).show();
            }
        } catch (OperationCanceledException e) {
            Log.e(AccountActivity.TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(AccountActivity.TAG, e.getMessage(), e);
        } catch (AuthenticatorException e) {
            Log.e(AccountActivity.TAG, e.getMessage(), e);
        }
    }
}
