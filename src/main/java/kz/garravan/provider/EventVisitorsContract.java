/*
 * Builds event visitor URIs by appending the numeric id to the events_visitors root, and reads it
 * back.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of event visitors table
 */
public final class EventVisitorsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "events_visitors");

    public static Uri eventVisitorUri(long eventVisitorId) {
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(eventVisitorId)).build();
    }

    /**
     * Returns the second path segment as a String; the caller parses it if a long is needed.
     */
    public static String getEventVisitorId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
