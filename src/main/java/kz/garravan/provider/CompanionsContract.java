package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of companions table
 */
public final class CompanionsContract implements BaseColumns {
    /**
     * Path segment 0 is the table name, so single-id getters read index 1 and two-level getters
     * read index 2.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "companions");

    /**
     * @return uri to get my companions
     */
    public static Uri myCompanionsUri() {
        // A companion id of "my" would give the same uri as this one.
        return CONTENT_URI.buildUpon().appendPath("my").build();
    }

    /**
     * @return uri of the companion with the given id
     */
    public static Uri companionUri(String companionId) {
        return CONTENT_URI.buildUpon().appendPath(companionId).build();
    }

    /**
     * Index 1 holds the id for uris built by companionUri.
     */
    public static String getCompanionId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * @return uri to get companions of route
     */
    public static Uri routeCompanionsUri(String routeId) {
        return CONTENT_URI.buildUpon().appendPath("route").appendPath(routeId).build();
    }

    /**
     * Index 2 holds the id for uris built by routeCompanionsUri, e.g. companions/route/15 gives
     * "15".
     */
    public static String getRouteId(Uri uri) {
        return uri.getPathSegments().get(2);
    }

    /**
     * @return uri to get companions of user
     */
    public static Uri userCompanionsUri(String userId) {
        return CONTENT_URI.buildUpon().appendPath("user").appendPath(userId).build();
    }

    public static String getUserId(Uri uri) {
        return uri.getPathSegments().get(2);
    }
}
