/*
 * Builds the per-user ratings URI under user/<id> and reads the user id or a key back by fixed
 * segment position.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of ratings table
 */
public final class RatingsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "ratings");

    public static Uri ratingUriForUser(String userId) {
        return CONTENT_URI.buildUpon().appendPath("user").appendPath(userId).build();
    }

    /**
     * Reads the third segment, since "user" precedes the id.
     */
    public static String getRatingUserId(Uri uri) {
        return uri.getPathSegments().get(2);
    }

    /**
     * Reads the fifth segment and throws IndexOutOfBoundsException on shorter URIs.
     */
    public static String getRatingKey(Uri uri) {
        return uri.getPathSegments().get(4);
    }
}
