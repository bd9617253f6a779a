/*
 * Loads the messages of one dialog in the background as a cursor, and reloads when that cursor
 * reports a content change through a force-load observer. The mode given at construction is only
 * stored, and the caller reads it back through the isScroll methods.
 */
package kz.garravan.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

public class MessagesLoader extends CursorLoader {
    private final String tag = MessagesLoader.class.getSimpleName();

    private Context context;
    private long dialogId;
    /**
     * Read through isScrollToBottom/Two/Three; 0, the default, matches none of them.
     */
    private int mode = 0;

    /**
     * Created once per loader and registered on each new cursor, so a change notification on the
     * loaded data triggers a fresh load.
     */
    Loader.ForceLoadContentObserver observer;

    public MessagesLoader(Context context, int mode, long dialogId) {
        super(context);

        this.context = context;
        this.dialogId = dialogId;
        this.mode = mode;
        this.observer = new ForceLoadContentObserver();
    }

    public int getMode() {
        return mode;
    }

    public long getDialogId() {
        return dialogId;
    }

    public boolean isScrollToBottom() {
        return mode == 1;
    }

    public boolean isScrollSavePosition() {
        return mode == 2;
    }

    public boolean isScrollToPrevious() {
        return mode == 3;
    }

    protected Cursor loadCursor() {
        Log.d(tag, "onLoadInBackground");

        // Delivered messages come first because is_delivered sorts descending. Rows then order by
        // message_id, and by _id when message ids are equal.
        String SORT = "is_delivered DESC, message_id, _id";

        Cursor cursor = context.getContentResolver().query(MessagesContract.messageUriForUser(dialogId), null, null, null, SORT);

        if (cursor != null) {
            // fills the cursor window before delivery
            cursor.getCount();

            registerObserver(cursor, observer);
        }

        return cursor;
    }

    /**
     * Replaces CursorLoader's own query, so no URI, projection or sort set on the base loader is
     * used.
     */
    @Override
    protected Cursor onLoadInBackground() {
        return loadCursor();
    }

    @Override
    public void deliverResult(Cursor data) {
        Log.d(tag, "deliverResult");

        super.deliverResult(data);
    }

    void registerObserver(Cursor cursor, ContentObserver observer) {
        cursor.registerContentObserver(this.observer);
    }
}
