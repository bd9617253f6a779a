/*
 * Builds request URIs: fixed in, out and archived lists, or a single request by id, all one
 * segment past the requests root.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of requests table
 */
public final class RequestsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "requests");

    public static Uri incomingRequestsUri() {
        return CONTENT_URI.buildUpon().appendPath("in").build();
    }

    /**
     * This produces the same shape as requestUriFor; for example, requestUri(5) and
     * requestUriFor("5") both end in requests/5.
     */
    public static Uri requestUri(long requestId) {
        return CONTENT_URI.buildUpon().appendPath("" + requestId).build();
    }

    public static Uri requestUriFor(String requestId) {
        return CONTENT_URI.buildUpon().appendPath(requestId).build();
    }

    /**
     * Reads the second segment, which holds the id or, for the list URIs, the words in, out or
     * archived.
     */
    public static String getRequestId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static Uri outgoingRequestsUri() {
        return CONTENT_URI.buildUpon().appendPath("out").build();
    }

    public static Uri archivedRequestsUri() {
        return CONTENT_URI.buildUpon().appendPath("archived").build();
    }
}
