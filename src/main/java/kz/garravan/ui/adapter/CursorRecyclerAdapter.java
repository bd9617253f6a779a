/*
 * RecyclerView adapter whose body rows come from a Cursor, built on HeaderRecyclerViewAdapter. The
 * hasValidCursor flag is set by the constructor, swapCursor and CursorDataObserver, and it guards
 * every cursor read. When the flag is false, counts and ids fall back to zero. Subclasses fill
 * rows in bindCursor, which receives the cursor already moved to that row.
 */
package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter extends HeaderRecyclerViewAdapter {

    boolean hasValidCursor;
    private Context context;
    private Cursor cursor;
    private int idColumn;
    private DataSetObserver observer;

    public abstract void bindCursor(RecyclerView.ViewHolder holder, Cursor data);

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        hasValidCursor = cursor != null;
        // Here a missing _id column gives -1, while swapCursor uses getColumnIndexOrThrow and
        // throws instead.
        idColumn = hasValidCursor ? this.cursor.getColumnIndex("_id") : -1;
        observer = new CursorDataObserver(this);
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(observer);
        }
    }

    public Cursor moveCursorTo(int position) {
        if (hasValidCursor && cursor != null) {
            return cursor.moveToPosition(position) ? cursor : null;
        }
        return null;
    }

    public void changeCursor(Cursor cursor) {
        // swapCursor returns null when the same cursor is passed again, so that cursor is not
        // closed here.
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!hasValidCursor) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindCursor(holder, cursor);
    }

    public Cursor getCursor() {
        return cursor;
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for an unchanged cursor skips re-registering the observer and the
        // refresh.
        if (newCursor == cursor) {
            return null;
        }

        Cursor oldCursor = cursor;
        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }

        cursor = newCursor;
        if (cursor != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            hasValidCursor = true;
            notifyChange();
        } else {
            idColumn = -1;
            hasValidCursor = false;
            notifyChange();
        }
        return oldCursor;
    }

    @Override
    public int getBasicItemCount() {
        return hasValidCursor && cursor != null ? cursor.getCount() : 0;
    }

    public void notifyChange() {
        notifyDataSetChanged();
    }


    public Context getContext() {
        return context;
    }

    @Override
    public long getItemId(int position) {
        // Moving to a position past the last row fails, and then the id is 0, the same as with no
        // valid cursor.
        if (hasValidCursor && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        }
        return 0;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Ignores the argument, so stable ids, taken from the _id column, are always on.
        super.setHasStableIds(true);
    }
}
