/*
 * Builds friend URIs by appending a string id to the friends root, and reads it back.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of friends table
 */
public final class FriendsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "friends");

    public static Uri friendUri(String friendId) {
        return CONTENT_URI.buildUpon().appendPath(friendId).build();
    }

    /**
     * Returns the second path segment; throws IndexOutOfBoundsException when the URI is shorter.
     */
    public static String getFriendId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
