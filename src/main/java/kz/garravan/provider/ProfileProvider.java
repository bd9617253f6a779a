/*
 * Builds insert, update and upsert operations on the profiles table from several model types:
 * friends, companions, dialogs, requests and expanded companions, each keyed by user_id. The
 * upsert methods call existsProfile first, which queries right away, and then return an update or
 * an insert. The operations take effect only when the caller applies them. Different sources fill
 * different columns: friends set three photos and a phone, while companions set only photo_3 plus
 * rating fields.
 */
package kz.garravan.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import kz.garravan.domain.model.Companion;
import kz.garravan.domain.model.CompanionExpanded;
import kz.garravan.domain.model.Dialog;
import kz.garravan.domain.model.Friend;
import kz.garravan.domain.model.Request;

public class ProfileProvider extends BaseProvider {
    private static final String TAG = ProfileProvider.class.getSimpleName();

    public ProfileProvider(Context context) {
        super(context);
    }

    public ContentProviderOperation insertExpandedProfile(CompanionExpanded companion) {
        return ContentProviderOperation.newInsert(ProfilesContract.CONTENT_URI)
                .withValues(companion.toProfileValues())
                .build();
    }

    /**
     * Writes user_id along with the friend's name, gender, three photos and phone. This insert
     * does not set rating or rating_position.
     */
    public ContentProviderOperation insertFriendProfile(Friend friend) {
        return ContentProviderOperation.newInsert(ProfilesContract.CONTENT_URI)
                .withValue("user_id", friend.getUserId())
                .withValue("name", friend.getName())
                .withValue("surname", friend.getSurname())
                .withValue("gender", friend.getGender())
                .withValue("photo_1", friend.getPhoto1())
                .withValue("photo_2", friend.getPhoto2())
                .withValue("photo_3", friend.getPhoto3())
                .withValue("phone", friend.getPhoneNumber())
                .build();
    }

    public ContentProviderOperation insertDialogProfile(Dialog dialog) {
        return ContentProviderOperation.newInsert(ProfilesContract.CONTENT_URI)
                .withValues(dialog.toProfileContentValues())
                .build();
    }

    /**
     * Only photo_3 gets the companion's photo, and rating_position receives getRatingCount().
     * photo_1, photo_2 and phone are not set.
     */
    public ContentProviderOperation insertCompanionProfile(Companion companion) {
        return ContentProviderOperation.newInsert(ProfilesContract.CONTENT_URI)
                .withValue("user_id", companion.getUserId())
                .withValue("name", companion.getName())
                .withValue("surname", companion.getSurname())
                .withValue("gender", companion.getGender())
                .withValue("photo_3", companion.getPhoto())
                .withValue("rating", companion.getRating())
                .withValue("rating_position", companion.getRatingCount())
                .build();
    }

    public ContentProviderOperation insertRequestProfile(Request request) {
        return ContentProviderOperation.newInsert(ProfilesContract.CONTENT_URI)
                .withValues(request.toProfileValues())
                .build();
    }

    /**
     * True when the profile URI for the user returns a row. A failed query or a null cursor is
     * logged and gives false, which makes the upserts choose an insert.
     */
    public boolean existsProfile(long userId) {
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(ProfilesContract.profileUriForUser(userId), null, null, null, null);
            return cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "exists", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    public ContentProviderOperation updateExpandedProfile(CompanionExpanded companion) {
        return ContentProviderOperation.newUpdate(ProfilesContract.CONTENT_URI)
                .withValues(companion.toProfileValues())
                .withSelection("user_id=?", new String[]{companion.getUserId() + ""})
                .build();
    }

    /**
     * Rewrites every friend column except user_id, which only selects the row, so the rating
     * columns on the row stay as they are.
     */
    public ContentProviderOperation updateFriendProfile(Friend friend) {
        return ContentProviderOperation.newUpdate(ProfilesContract.CONTENT_URI)
                .withValue("name", friend.getName())
                .withValue("surname", friend.getSurname())
                .withValue("gender", friend.getGender())
                .withValue("photo_1", friend.getPhoto1())
                .withValue("photo_2", friend.getPhoto2())
                .withValue("photo_3", friend.getPhoto3())
                .withValue("phone", friend.getPhoneNumber())
                .withSelection("user_id=?", new String[] {friend.getUserId() + ""})
                .build();
    }

    public ContentProviderOperation updateDialogProfile(Dialog dialog) {
        return ContentProviderOperation.newUpdate(ProfilesContract.CONTENT_URI)
                .withValues(dialog.toProfileContentValues())
                .withSelection("user_id=?", new String[]{dialog.getUserId() + ""})
                .build();
    }

    /**
     * Leaves photo_1, photo_2 and phone untouched, so this update does not erase those values
     * already on the row.
     */
    public ContentProviderOperation updateCompanionProfile(Companion companion) {
        return ContentProviderOperation.newUpdate(ProfilesContract.CONTENT_URI)
                .withValue("name", companion.getName())
                .withValue("surname", companion.getSurname())
                .withValue("gender", companion.getGender())
                .withValue("photo_3", companion.getPhoto())
                .withValue("rating", companion.getRating())
                .withValue("rating_position", companion.getRatingCount())
                .withSelection("user_id=?", new String[]{companion.getUserId() + ""})
                .build();
    }

    /**
     * Reads the user through request.getUser(), so a request without a user must not reach here;
     * upsertRequestProfile guards that case.
     */
    public ContentProviderOperation updateRequestProfile(Request request) {
        return ContentProviderOperation.newUpdate(ProfilesContract.CONTENT_URI)
                .withValues(request.toProfileValues())
                .withSelection("user_id=?", new String[]{request.getUser().getUserId() + ""})
                .build();
    }

    /**
     * The check happens when the operation is built, so it cannot see profiles from operations
     * built earlier but not yet applied. Two upserts for one new user both yield inserts.
     */
    public ContentProviderOperation upsertCompanionProfile(Companion companion) {
        if (existsProfile(companion.getUserId()))
            return updateCompanionProfile(companion);
        else
            return insertCompanionProfile(companion);
    }

    public ContentProviderOperation upsertExpandedProfile(CompanionExpanded companion) {
        if (existsProfile(companion.getUserId()))
            return updateExpandedProfile(companion);
        else
            return insertExpandedProfile(companion);
    }

    public ContentProviderOperation upsertFriendProfile(Friend friend) {
        if (existsProfile(friend.getUserId()))
            return updateFriendProfile(friend);
        else
            return insertFriendProfile(friend);
    }

    /**
     * Example: a request whose getUser() is null always gets an insert, since both existsProfile
     * and the update's selection need the user id. With a user, an existing profile is updated and
     * a missing one is inserted.
     */
    public ContentProviderOperation upsertRequestProfile(Request request) {

        if (request.getUser() != null) {
            if (existsProfile(request.getUser().getUserId()))
                return updateRequestProfile(request);
            else
                return insertRequestProfile(request);
        } else {
            return insertRequestProfile(request);
        }
    }
}
