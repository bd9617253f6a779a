/*
 * Builds dialog URIs by appending a numeric or string id to the dialogs root, and reads that id
 * back from a URI.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of dialogs
 */
public final class DialogsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "dialogs");

    /**
     * A null Long becomes the literal segment "null" through string concatenation rather than
     * throwing.
     */
    public static Uri dialogUriById(Long dialogID) {
        return CONTENT_URI.buildUpon().appendPath(dialogID + "").build();
    }

    public static Uri dialogUri(String dialogId) {
        return CONTENT_URI.buildUpon().appendPath(dialogId).build();
    }

    /**
     * Reads the second path segment; List.get throws IndexOutOfBoundsException when there are
     * fewer.
     */
    public static String getDialogId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

}
