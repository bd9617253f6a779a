/*
 * Builds the per-user options URI under user/<id> and reads the user id and a key back from fixed
 * segment positions.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of user options table
 */
public final class OptionsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "options");

    public static Uri optionsUriForUser(String userId) {
        return CONTENT_URI.buildUpon().appendPath("user").appendPath(userId).build();
    }

    /**
     * Reads the third segment, since "user" precedes the id.
     */
    public static String getOptionsUserId(Uri uri) {
        return uri.getPathSegments().get(2);
    }

    /**
     * Reads the fifth segment and throws IndexOutOfBoundsException on shorter URIs.
     */
    public static String getOptionsKey(Uri uri) {
        return uri.getPathSegments().get(4);
    }
}
