/*
 * Builds profile URIs from a numeric user id or a string profile id, both appended directly after
 * profiles, and reads the id back.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of profiles table
 */
public final class ProfilesContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "profiles");

    /**
     * This produces the same shape as profileUri; a null Long becomes the segment "null" through
     * concatenation.
     */
    public static Uri profileUriForUser(Long userID) {
        return CONTENT_URI.buildUpon().appendPath(userID + "").build();
    }

    public static Uri profileUri(String profileId) {
        return CONTENT_URI.buildUpon().appendPath(profileId).build();
    }

    public static String getProfileId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

}
