package kz.garravan.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * Binds one row per cursor row, with no header or footer. The registered observer keeps
 * hasValidCursor and the displayed rows in step with the cursor.
 */
public abstract class CursorListAdapter extends RecyclerView.Adapter {

    /**
     * Package-visible so SecondaryDataObserver can set it when the cursor changes or is invalidated.
     */
    boolean hasValidCursor;
    private Context context;
    private Cursor cursor;
    private int idColumn;
    private DataSetObserver observer;

    public abstract void onBindCursor(RecyclerView.ViewHolder holder, Cursor cursor);

    public CursorListAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        hasValidCursor = cursor != null;
        idColumn = hasValidCursor ? this.cursor.getColumnIndex("_id") : -1;
        observer = new SecondaryDataObserver(this);
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(observer);
        }
    }

    /**
     * The cursor moved to the given row, or null when there is no valid cursor or no such row.
     */
    public Cursor moveCursorTo(int position) {
        if (hasValidCursor && cursor != null) {
            return cursor.moveToPosition(position) ? cursor : null;
        }
        return null;
    }

    /**
     * Closes the previous cursor.
     */
    public void changeCursor(Cursor cursor) {
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * position is a cursor row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!hasValidCursor) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindCursor(holder, cursor);
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Returns the old cursor unclosed and leaves it to the caller.
     */
    public Cursor swapCursor(Cursor newCursor) {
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
            idColumn = newCursor.getColumnIndex("_id");
            hasValidCursor = true;
        } else {
            idColumn = -1;
            hasValidCursor = false;
        }
        notifyChange();
        return oldCursor;
    }

    @Override
    public int getItemCount() {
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
        if (hasValidCursor && cursor != null && idColumn != -1 && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        }
        return RecyclerView.NO_ID;
    }
}
