/*
 * Builds event URIs by appending a numeric id to the events root, and reads it back.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of events table
 */
public final class EventsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "events");

    public static Uri eventUri(long eventId) {
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId)).build();
    }

    /**
     * Returns the second path segment as a String, not a parsed long.
     */
    public static String getEventId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
