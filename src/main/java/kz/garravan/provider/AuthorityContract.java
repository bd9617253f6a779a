package kz.garravan.provider;

import android.net.Uri;

/**
 * Root of every uri of the "kz.garravan" authority, and the marker that tells the provider a
 * change came from the server side (sync) rather than from the user.
 */
public final class AuthorityContract {
    public static final String AUTHORITY = "kz.garravan";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Query parameter added by toSyncAdapterUri. UriMatcher ignores query parameters, so a marked
     * uri matches the same code as the plain one.
     */
    private static final String CALLER_IS_SYNC_ADAPTER = "caller_is_sync_adapter";

    /**
     * Uri for writes of data that came from the server.
     */
    public static Uri buildUri(Uri uri) {
        return toSyncAdapterUri(uri);
    }

    public static Uri toSyncAdapterUri(Uri uri) {
        return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNC_ADAPTER, "true").build();
    }

    /**
     * The provider passes this to notifyChange as syncToNetwork: true for changes made locally,
     * false for changes that came from the server.
     */
    public static boolean isSyncToNetwork(Uri uri) {
        return !"true".equals(uri.getQueryParameter(CALLER_IS_SYNC_ADAPTER));
    }
}
