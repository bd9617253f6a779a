/*
 * Connects the framework's sync thread to the app's contact sync. Each onPerformSync call is
 * handed to ContactsSyncAdapterService.performSync with the same context, account, extras and
 * result object. An OperationCanceledException from that call is only logged and is not rethrown.
 */
package kz.garravan.sync;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {
    private Context context;

    public ContactsSyncAdapter(Context context) {
        // autoInitialize is true, so the framework may mark an account of unknown syncable state
        // as syncable without calling performSync.
        super(context, true);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        try {
            // never runs; keeps the checked catch below valid
            if (false) {
                throw (OperationCanceledException) null;
            }
            ContactsSyncAdapterService.performSync(context, account, extras, authority, provider, syncResult);
        } catch (final OperationCanceledException e) {
            Log.e(ContactsSyncAdapterService.logTag, "onPerformSync", e);
        }
    }
}
