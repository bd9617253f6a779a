/*
 * Callback for an AccountManager call that returns a Bundle. It waits for the result and closes
 * the AccountActivity when the call was cancelled or failed. On success the activity stays open.
 */
package kz.garravan.ui.activity;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.Log;

class AccountFinishCallback implements AccountManagerCallback<Bundle>
{
    final AccountActivity activity;

    AccountFinishCallback(AccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future)
    {
        try {
            // getResult throws if the operation was cancelled or failed; the Bundle from a
            // successful call is not used.
            future.getResult();
        } catch (OperationCanceledException e) {
            Log.e(AccountActivity.TAG, "OperationCanceledException");
            activity.finish();
        } catch (Exception e) {
            Log.e(AccountActivity.TAG, e.getMessage(), e);
            activity.finish();
        }
    }
}
