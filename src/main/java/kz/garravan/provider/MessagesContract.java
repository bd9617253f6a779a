/*
 * Builds message URIs in three shapes (by user, by row, and by message id) and reads ids back by
 * segment position.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract of messages table
 */
public final class MessagesContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "messages");

    /**
     * A null userID becomes the literal segment "null" through concatenation.
     */
    public static Uri messageUriForUser(Long userID) {
        return CONTENT_URI.buildUpon().appendPath("user").appendPath("" + userID).build();
    }

    public static Uri messageUriForRow(String rowId) {
        return CONTENT_URI.buildUpon().appendPath("row").appendPath(rowId).build();
    }

    /**
     * Reads the second segment, the one messageUri adds after messages.
     */
    public static String getMessageId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static Uri messageUri(String messageId) {
        return CONTENT_URI.buildUpon().appendPath(messageId).build();
    }

    /**
     * Reads the third segment, because messageUriForRow puts the fixed "row" segment in front of
     * the id.
     */
    public static String getMessageRowId(Uri uri) {
        return uri.getPathSegments().get(2);
    }

}
