/*
 * Loads the account user's profile with its options. When fromCache is set it reads the local
 * content provider first, and it falls back to the remote client when that step is off or finds no
 * profile row. A remotely fetched profile is written back into the provider in one batch, and a
 * timestamp is then saved. Control runs loadInBackground → loadProfile → loadFromCache
 * (queryProfile, then queryOptions) → loadRemote → storeInCache. Failures are caught in
 * loadProfile and passed to setException rather than thrown.
 */
package kz.garravan.domain.loader;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Option;
import kz.garravan.domain.model.Profile;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.provider.OptionsContract;
import kz.garravan.provider.ProfileProvider;
import kz.garravan.provider.ProfilesContract;
import kz.garravan.util.AppPreferences;

public class ProfileCacheLoader extends BaseProfileLoader {
    public static final String TAG = ProfileCacheLoader.class.getSimpleName();

    private UserDataClient repository;
    private ContentResolver contentResolver;
    /**
     * Read once at construction and used by both cache queries, while storeInCache keys its rows
     * by the downloaded profile's own id instead.
     */
    private long userId;
    /**
     * When false, loadProfile skips the local lookup and always requests the remote profile, which
     * still refreshes the cache.
     */
    private boolean fromCache;

    public ProfileCacheLoader(Context context, boolean fromCache) {
        super(context);
        Log.d(TAG, "ProfileMyLoader userId=current fromCashe=" + fromCache);
        this.repository = new UserDataClient(context);
        this.contentResolver = context.getContentResolver();
        this.fromCache = fromCache;
        this.userId = AccountHelper.getUserId(context);
    }

    /**
     * Builds one batch: if the row exists it updates the profile row and deletes its options,
     * otherwise it inserts the row; then it inserts every option. Example: an existing profile
     * with three options gives five operations (update, delete, three inserts), and a new profile
     * with null options gives one insert.
     */
    private void storeInCache(Profile profile) throws OperationApplicationException, RemoteException {
        Log.d(TAG, "storeInCashe");
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ProfileProvider profileProvider = new ProfileProvider(getContext());
        //если профиль уже есть в БД, обновляем его и удаляем его опции, иначе вставляем новый
        if (profileProvider.existsProfile(profile.getUserId())) {

            ContentProviderOperation updateOp = ContentProviderOperation.newUpdate(ProfilesContract.profileUri("" + profile.getUserId())).withValues(profile.toValues(true)).build();
            operations.add(updateOp);

            ContentProviderOperation deleteOptionOp = ContentProviderOperation.newDelete(OptionsContract.optionsUriForUser("" + profile.getUserId())).build();
            operations.add(deleteOptionOp);
        } else {

            ContentProviderOperation insertOp = ContentProviderOperation.newInsert(ProfilesContract.CONTENT_URI).withValues(profile.toValues(true)).build();
            operations.add(insertOp);
        }

        // With null options nothing is inserted, so a profile that was already cached ends up with
        // no option rows after the delete.
        Option[] options = profile.getOptions();
        if (options != null) {
            for (Option option : options) {
                ContentProviderOperation insertOptionOp = ContentProviderOperation.newInsert(OptionsContract.CONTENT_URI).withValues(option.toValues(profile.getUserId())).build();
                operations.add(insertOptionOp);
            }
        }

        if (!operations.isEmpty()) {
            contentResolver.applyBatch("kz.garravan", operations);
            // Reached only if applyBatch returns normally; a thrown exception skips the timestamp.
            AppPreferences.saveCurrentTimestamp(getContext(), "loaded_profile");
        }
    }

    @Override
    public Object loadInBackground() {
        return loadProfile();
    }

    /**
     * Options are queried only when a profile row was found, and they come back as an empty array,
     * never null, when there are none.
     */
    private Profile loadFromCache() {
        Log.d(TAG, "loadFromCashe");

        Profile profile = queryProfile();
        if (profile != null) {
            Option[] options = queryOptions();
            profile.setOptions(options);
        }

        return profile;
    }

    private Profile loadRemote() {
        Log.d(TAG, "loadRemote");
        Profile profile = repository.getOwnProfile();
        return profile;
    }

    /**
     * Returns the cached profile, else the remote one, else null. If storeInCache throws, the
     * remote profile is still returned and the exception is recorded as well.
     */
    public Profile loadProfile() {
        Profile profile = null;

        try {

            if (fromCache) {
                profile = loadFromCache();
            }
            Log.d(TAG, "check profile " + profile);

            if (profile == null) {
                profile = loadRemote();
                if (profile != null) {
                    storeInCache(profile);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            setException(e);
        }

        return profile;
    }

    /**
     * Collects every option row for userId and closes the cursor in finally, even when reading
     * fails.
     */
    private Option[] queryOptions() {
        List<Option> list = new ArrayList<Option>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(OptionsContract.CONTENT_URI, null, "user_id=?", new String[]{"" + userId}, null);
            while (cursor.moveToNext()) {
                list.add(new Option(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list.toArray(new Option[list.size()]);
    }

    /**
     * Builds a profile from the first matching row only, and returns null when no row matches.
     */
    private Profile queryProfile() {
        Profile profile = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(ProfilesContract.CONTENT_URI, null, "user_id=?", new String[]{"" + userId}, null);
            if (cursor.moveToFirst()) {
                profile = new Profile(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profile;
    }
}
