/*
 * Keeps a CursorRecyclerAdapter's hasValidCursor flag in step with its cursor. A change marks the
 * cursor valid, an invalidation marks it invalid, and either one refreshes the list.
 */
package kz.garravan.ui.adapter;

import android.database.DataSetObserver;

class CursorDataObserver extends DataSetObserver {
    final CursorRecyclerAdapter owner;

    CursorDataObserver(CursorRecyclerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        owner.hasValidCursor = true;
        owner.notifyChange();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        owner.hasValidCursor = false;
        owner.notifyChange();
    }
}
