/*
 * Receives the Boolean result of an account removal and passes it to
 * AccountActivity.onAccountRemoved. It shows a short error toast when the removal returned false.
 * Cancellation, I/O and authenticator errors are only logged, so the activity is not told about
 * them.
 */
package kz.garravan.ui.activity;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import kz.garravan.R;

class AccountRemoveBooleanCallback implements AccountManagerCallback<Boolean>
{
    final AccountActivity activity;

    AccountRemoveBooleanCallback(AccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture<Boolean> future)
    {
        try {
            Boolean result = future.getResult();
            // The activity is notified before the toast, whether the result is true or false.
            activity.onAccountRemoved(result);
            if (!result) {
                Toast.makeText(activity, R.string.error_account_remove, Toast.LENGTH_SHORT).show();
            }
        } catch (OperationCanceledException e1) {
            Log.e(AccountActivity.TAG, e1.getMessage(), e1);
        } catch (IOException e1) {
            Log.e(AccountActivity.TAG, e1.getMessage(), e1);
        } catch (AuthenticatorException e1) {
            Log.e(AccountActivity.TAG, e1.getMessage(), e1);
        }
    }
}
