/*
 * Builds event photo URIs by appending the numeric id to the events_photos root, and reads it
 * back.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of event photo table
 */
public final class EventPhotosContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "events_photos");

    public static Uri eventPhotoUri(long eventPhotoId) {
        return CONTENT_URI.buildUpon().appendPath(String.valueOf(eventPhotoId)).build();
    }

    /**
     * Returns the second path segment as a String; the caller parses it if a long is needed.
     */
    public static String getEventPhotoId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
