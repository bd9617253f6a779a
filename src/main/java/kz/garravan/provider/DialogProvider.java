/*
 * Builds insert, update and delete operations on the dialogs table, and checks whether a dialog
 * row exists, keying each on the user id.
 */
package kz.garravan.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import kz.garravan.domain.model.Dialog;

public class DialogProvider extends BaseProvider {
    private static final String TAG = DialogProvider.class.getSimpleName();

    public DialogProvider(Context context) {
        super(context);
    }

    public ContentProviderOperation insertDialog(Dialog dialog) {
        return ContentProviderOperation.newInsert(DialogsContract.CONTENT_URI)
                .withValues(dialog.toContentValues())
                .build();
    }

    /**
     * Queries the dialog URI for the user and reports whether it returns a row. A failed query or
     * a null cursor is logged and gives false.
     */
    public boolean existsDialog(long userId) {
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(DialogsContract.dialogUriById(userId), null, null, null, null);
            return cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "exists", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    public ContentProviderOperation deleteByUserId(long userId) {
        return ContentProviderOperation.newDelete(DialogsContract.CONTENT_URI)
                .withSelection("user_id=?", new String[]{userId + ""})
                .build();
    }

    /**
     * The row is chosen by the dialog's user id, while all the columns come from the dialog's
     * content values.
     */
    public ContentProviderOperation updateDialog(Dialog dialog) {
        return ContentProviderOperation.newUpdate(DialogsContract.CONTENT_URI)
                .withValues(dialog.toContentValues())
                .withSelection("user_id=?", new String[]{dialog.getUserId() + ""})
                .build();
    }
}
