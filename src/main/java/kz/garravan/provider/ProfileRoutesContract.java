/*
 * Builds profile route URIs by appending a string id to the profile_routes root, and reads it
 * back.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of profile routes table
 */
public final class ProfileRoutesContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "profile_routes");

    public static Uri profileRouteUri(String profileRouteId) {
        return CONTENT_URI.buildUpon().appendPath(profileRouteId).build();
    }

    /**
     * Returns the second path segment; throws IndexOutOfBoundsException when the URI is shorter.
     */
    public static String getProfileRouteId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
