/*
 * Keeps a CursorListAdapter's hasValidCursor flag in step with its cursor. A change sets the flag,
 * an invalidation clears it, and either one calls notifyChange.
 */
package kz.garravan.ui.adapter;

import android.database.DataSetObserver;

class SecondaryDataObserver extends DataSetObserver {
    final CursorListAdapter owner;

    SecondaryDataObserver(CursorListAdapter owner) {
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
