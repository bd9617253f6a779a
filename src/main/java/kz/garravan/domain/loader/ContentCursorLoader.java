/*
 * Base for loaders that return a Cursor from a subclass's queryCursor and reload when its content
 * changes. Each loaded cursor gets the loader's ForceLoadContentObserver, so a change notification
 * on it starts a new load. When built with needsRequery, the first load also drops the held cursor
 * and runs requeryCursor before querying.
 */
package kz.garravan.domain.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public abstract class ContentCursorLoader extends BaseProfileLoader {
    private static final String TAG = ContentCursorLoader.class.getSimpleName();

    private boolean needsRequery;

    private ForceLoadContentObserver observer;

    private ContentResolver resolver;

    public ContentCursorLoader(Context context, boolean needsRequery) {
        super(context);
        this.needsRequery = needsRequery;
        this.observer = new ForceLoadContentObserver();
        this.resolver = context.getContentResolver();
    }


    public Cursor loadCursor() {
        Log.d(TAG, "loadInBackground " + getId());

        Cursor cursor = null;

        try {
            // The flag is cleared before requeryCursor runs, so the requery happens at most once
            // per loader, even if it throws.
            if (needsRequery) {
                needsRequery = false;
                if (data != null) {
                    ((Cursor) data).unregisterContentObserver(observer);
                    ((Cursor) data).close();
                    data = null;
                }

                requeryCursor();
            }

            cursor = queryCursor();
            // Counting here makes the query do its work on the background thread rather than when
            // the UI first reads the cursor.
            if (cursor != null) {
                // ensure the cursor window is filled
                cursor.getCount();
                cursor.registerContentObserver(observer);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadInBackground", e);

            handleException(e);
        }

        return cursor;
    }

    public abstract void requeryCursor() throws InterruptedException;

    public abstract Cursor queryCursor();

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    public ContentResolver getResolver() {
        return resolver;
    }
}
