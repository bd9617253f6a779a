/*
 * Hosts the contact sync adapter as an Android service. onBind returns the binder of a
 * ContactsSyncAdapter that is created on the first bind. That adapter calls back into performSync,
 * which builds a domain-level contacts syncer over an HttpComponents request factory and runs it,
 * reporting into the caller's SyncResult.
 */
package kz.garravan.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

public class ContactsSyncAdapterService extends Service {
    public static final String logTag = ContactsSyncAdapterService.class.getSimpleName();

    /**
     * This is static, so one adapter is shared by every instance of this service for the life of
     * the process, and getAdapter creates it only once.
     */
    private static ContactsSyncAdapter adapter = null;


    private ContactsSyncAdapter getAdapter() {
        if (adapter == null)
            adapter = new ContactsSyncAdapter(this);
        return adapter;
    }


    static void performSync(Context context, Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        Log.d(logTag, "performSync: " + account.toString());

        kz.garravan.domain.sync.ContactsSyncAdapter syncAdapter = new kz.garravan.domain.sync.ContactsSyncAdapter(context,
                new HttpComponentsClientHttpRequestFactory(), syncResult);

        syncAdapter.syncContacts();

    }


    @Override
    public IBinder onBind(Intent intent) {
        return getAdapter().getSyncAdapterBinder();
    }

}
