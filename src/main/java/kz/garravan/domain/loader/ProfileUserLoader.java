/*
 * Fetches another user's profile by id straight from the remote client with no local cache; on
 * failure it returns null and records the exception through setException.
 */
package kz.garravan.domain.loader;

import android.content.Context;
import android.util.Log;

import kz.garravan.domain.model.Profile;
import kz.garravan.domain.remote.UserDataClient;

public class ProfileUserLoader extends BaseProfileLoader {
    public static final String TAG = ProfileUserLoader.class.getSimpleName();

    private UserDataClient repository;
    private long userId;

    public ProfileUserLoader(Context context, long userId) {
        super(context);
        Log.d(TAG, "ProfileUserLoader userId=" + userId);
        this.repository = new UserDataClient(context);
        this.userId = userId;
    }

    @Override
    public Object loadInBackground() {
        return loadProfile();
    }

    public Profile loadProfile() {
        Profile profile = null;

        try {
            Log.d(TAG, "loadInBackground " + userId);
            // The pause runs on the calling thread. An interrupt during it is caught like any
            // other error, so the method returns null and no request is made.
            Thread.sleep(500); // короткая пауза перед запросом профиля
            profile = repository.getProfile(userId);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            setException(e);
        }

        return profile;
    }
}
