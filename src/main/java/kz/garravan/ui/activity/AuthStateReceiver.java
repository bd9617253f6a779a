/*
 * Broadcast receiver that turns login and logout broadcasts into AccountActivity state changes and
 * callbacks.
 */
package kz.garravan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class AuthStateReceiver extends BroadcastReceiver
{
    final AccountActivity activity;

    AuthStateReceiver(AccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(AccountActivity.TAG, "onReceive action:" + intent.getAction());
        // Actions are matched case-insensitively. A login marks an added account as pending,
        // clears the unauthorized-handled flag and calls onAccountAdded. A logout sets
        // addAccountOnResume and reports a successful removal. Other actions are ignored.
        if (intent.getAction().equalsIgnoreCase("kz.garravan.ACTION_LOGGED_IN")) {
            activity.accountAddedPending = true;
            activity.unauthorizedHandled = false;
            activity.onAccountAdded();
        } else if (intent.getAction().equalsIgnoreCase("kz.garravan.ACTION_LOGGED_OUT")) {
            activity.addAccountOnResume = true;
            activity.onAccountRemoved(true);
        }
    }
}
