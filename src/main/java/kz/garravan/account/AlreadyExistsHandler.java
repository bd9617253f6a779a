/*
 * Shows the account-already-exists toast when GarravanAuthenticator.addAccount sends it an empty
 * message with what 0; any other message code is ignored.
 */
package kz.garravan.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import kz.garravan.R;

class AlreadyExistsHandler extends Handler {
    final GarravanAuthenticator authenticator;

    AlreadyExistsHandler(GarravanAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            Toast.makeText(authenticator.context, R.string.account_already_exists, Toast.LENGTH_SHORT).show();
        }
    }
}
