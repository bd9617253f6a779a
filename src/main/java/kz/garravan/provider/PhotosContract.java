/*
 * Builds photo URIs either for one photo id or for a user's photos under user/<id>. It reads the
 * photo id, the user id or a key back from fixed segment positions.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of photos table
 */
public final class PhotosContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "photos");

    /**
     * A photo id equal to "user" would give the same first segment that userPhotosUri uses.
     */
    public static Uri photoUri(String photoId) {
        return CONTENT_URI.buildUpon().appendPath(photoId).build();
    }

    public static String getPhotoId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static Uri userPhotosUri(String userId) {
        return CONTENT_URI.buildUpon().appendPath("user").appendPath(userId).build();
    }

    /**
     * Reads the third segment, since "user" precedes the id.
     */
    public static String getPhotoUserId(Uri uri) {
        return uri.getPathSegments().get(2);
    }

    /**
     * Reads the fifth segment and throws IndexOutOfBoundsException on shorter URIs.
     */
    public static String getPhotoKey(Uri uri) {
        return uri.getPathSegments().get(4);
    }
}
