/*
 * Wipes the locally stored data of the account once its removal is allowed. run first clears the
 * cached-screen preference keys and the CacheKeys entries. It then sends sixteen delete
 * operations, one per content table, in a single applyBatch call. GarravanAuthenticator posts it
 * to the main looper, and it uses only the authenticator's context.
 */
package kz.garravan.account;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

import kz.garravan.provider.CompanionsContract;
import kz.garravan.provider.DicOptionsContract;
import kz.garravan.provider.DialogsContract;
import kz.garravan.provider.EventsContract;
import kz.garravan.provider.FriendsContract;
import kz.garravan.provider.InvitesContract;
import kz.garravan.provider.MessagesContract;
import kz.garravan.provider.OptionsContract;
import kz.garravan.provider.PhotosContract;
import kz.garravan.provider.ProfileRoutesContract;
import kz.garravan.provider.ProfilesContract;
import kz.garravan.provider.RatingsContract;
import kz.garravan.provider.RequestsContract;
import kz.garravan.provider.RouteContract;
import kz.garravan.provider.SearchHistContract;
import kz.garravan.provider.SearchResultsContract;
import kz.garravan.ui.fragment.ActiveRoutesFragment;
import kz.garravan.ui.fragment.CompanionsFragment;
import kz.garravan.ui.fragment.DialogsFragment;
import kz.garravan.ui.fragment.HiddenRoutesFragment;
import kz.garravan.ui.fragment.HistoryRequestsFragment;
import kz.garravan.ui.fragment.MyRequestsFragment;
import kz.garravan.ui.fragment.PhotosFragment;
import kz.garravan.ui.fragment.RequestListFragment;
import kz.garravan.ui.fragment.SearchResultsFragment;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.CacheKeys;

class AccountDataCleaner implements Runnable {
    final GarravanAuthenticator authenticator;

    AccountDataCleaner(GarravanAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public void run() {
        try {
            // All table deletes are collected and applied as one batch against the "kz.garravan"
            // authority.
            ArrayList<ContentProviderOperation> list = new ArrayList<>();
            // Each delete is built with no selection, so it targets the whole URI. Routes, search
            // results and search history use their contracts' own URI fields rather than
            // CONTENT_URI.
            list.add(ContentProviderOperation.newDelete(DicOptionsContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(ProfilesContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(OptionsContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(PhotosContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(RouteContract.routesUri).build());
            list.add(ContentProviderOperation.newDelete(RatingsContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(CompanionsContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(ProfileRoutesContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(RequestsContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(DialogsContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(MessagesContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(SearchResultsContract.searchResultsUri).build());
            list.add(ContentProviderOperation.newDelete(SearchHistContract.searchHistUri).build());
            list.add(ContentProviderOperation.newDelete(FriendsContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(EventsContract.CONTENT_URI).build());
            list.add(ContentProviderOperation.newDelete(InvitesContract.CONTENT_URI).build());

            // The resolver comes from the authenticator's context, which is the application
            // context when GarravanAuthenticatorService creates the authenticator.
            ContentResolver contentResolver = authenticator.context.getContentResolver();

            // Preference keys of cached screens: each fragment's TAG (LOG_TAG in PhotosFragment,
            // TAG in SearchResultsFragment).
            String[] keys = new String[]{
                    PhotosFragment.LOG_TAG,
                    ActiveRoutesFragment.TAG,
                    HiddenRoutesFragment.TAG,
                    CompanionsFragment.TAG,
                    MyRequestsFragment.TAG,
                    HistoryRequestsFragment.TAG,
                    RequestListFragment.TAG,
                    DialogsFragment.TAG,
                    SearchResultsFragment.TAG,
            };
            // Preferences are cleared before any table is touched, so they stay removed even if
            // applyBatch later throws.
            AppPreferences.removePreferenceKeys(authenticator.context, keys);
            // CacheKeys.cacheKeys is a second list of keys, removed the same way.
            AppPreferences.removePreferenceKeys(authenticator.context, CacheKeys.cacheKeys);

            // applyBatch sends the whole list to the one provider for the kz.garravan authority,
            // so every URI added above must belong to it.
            contentResolver.applyBatch("kz.garravan", list);
        } catch (RemoteException e) {
            // Both kinds of failure are only printed. run returns normally, so the code that
            // posted it cannot tell whether the tables were wiped.
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
