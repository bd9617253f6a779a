package kz.garravan.domain.loader;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import kz.garravan.domain.model.Option;
import kz.garravan.domain.model.Profile;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.provider.OptionsContract;

/**
 * Loads the own profile with a token given by the caller, before any account holds it, as at
 * sign-in. With store set, the profile and its options are written to the local tables as the
 * current user's.
 */
public class ProfileLoader2 extends BaseProfileLoader {
    public static final String TAG = ProfileLoader2.class.getSimpleName();

    private UserDataClient repository;
    private String token;
    private boolean store;

    public ProfileLoader2(Context context, String token, boolean store) {
        super(context);
        this.repository = new UserDataClient(context);
        this.token = token;
        this.store = store;
    }

    /**
     * Null when the request fails; the exception goes to setException. A failure while storing
     * still returns the loaded profile.
     */
    public Profile loadProfile() {
        Profile profile = null;
        try {
            profile = repository.getProfileByToken(token);
            if (profile != null && store) {
                ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                batch.add(profile.toOperation(true));
                batch.add(ContentProviderOperation.newDelete(OptionsContract.CONTENT_URI).withSelection("user_id=?", new String[]{"" + profile.getUserId()}).build());
                Option[] options = profile.getOptions();
                if (options != null) {
                    for (Option option : options) {
                        batch.add(option.toOperation(profile.getUserId()));
                    }
                }
                getContext().getContentResolver().applyBatch("kz.garravan", batch);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
            setException(e);
        }
        return profile;
    }

    @Override
    public Object loadInBackground() {
        return loadProfile();
    }
}
