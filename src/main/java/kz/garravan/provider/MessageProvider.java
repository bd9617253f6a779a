/*
 * Builds insert and delete operations for the messages table, and checks by message id whether a
 * message is already stored.
 */
package kz.garravan.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import kz.garravan.domain.model.Message;

public class MessageProvider extends BaseProvider {
    private static final String TAG = MessageProvider.class.getSimpleName();

    public MessageProvider(Context context) {
        super(context);
    }

    /**
     * The column values come from the message together with the given user id.
     */
    public ContentProviderOperation insertMessage(Message message, long userId) {
        return ContentProviderOperation.newInsert(MessagesContract.CONTENT_URI)
                .withValues(message.toContentValues(userId))
                .build();
    }

    /**
     * True when the message URI for the id returns a row. An exception or a null cursor is logged
     * and gives false.
     */
    public boolean existsMessage(long messageId) {
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(MessagesContract.messageUri(String.valueOf(messageId)), null, null, null, null);
            return cursor.moveToFirst();

        } catch (Exception e) {
            Log.e(TAG, "exists", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    /**
     * Deletes by the _id column, while deleteMessagesByUserId instead removes every message whose
     * user_id matches.
     */
    public ContentProviderOperation deleteMessageById(long id) {
        return ContentProviderOperation.newDelete(MessagesContract.CONTENT_URI)
                .withSelection("_id=?", new String[]{id + ""})
                .build();
    }

    public ContentProviderOperation deleteMessagesByUserId(long userId) {
        return ContentProviderOperation.newDelete(MessagesContract.CONTENT_URI)
                .withSelection("user_id=?", new String[]{userId + ""})
                .build();
    }
}
