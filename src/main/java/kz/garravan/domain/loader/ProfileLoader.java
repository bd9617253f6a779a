package kz.garravan.domain.loader;

import android.content.Context;
import android.database.Cursor;

import kz.garravan.provider.FriendsContract;

/**
 * Tells whether the user shown on a profile screen is already in the stored friend list.
 */
public class ProfileLoader extends BaseProfileLoader {

    private long userId;

    public ProfileLoader(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    /**
     * True when a friends row has this user id; false when none has or the query fails.
     */
    public Boolean isFriend() {
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(FriendsContract.CONTENT_URI, new String[]{"friend_user_id"}, "friend_user_id=?", new String[]{String.valueOf(userId)}, null);
            return cursor.moveToFirst();
        } catch (Exception e) {
            handleException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public Object loadInBackground() {
        return isFriend();
    }
}
