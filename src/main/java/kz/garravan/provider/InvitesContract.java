/*
 * Builds invite URIs by appending a numeric id to the invites root, and reads it back.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of invites table
 */
public final class InvitesContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "invites");

    public static Uri inviteUri(long inviteId) {
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(inviteId)).build();
    }

    /**
     * Returns the second path segment as a String, not a parsed long.
     */
    public static String getInviteId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
