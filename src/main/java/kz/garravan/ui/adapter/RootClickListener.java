/*
 * Forwards a click on an event row to the owner's listener as onOpen, logging it first, with the
 * event id taken from the view's Long tag.
 */
package kz.garravan.ui.adapter;

import android.util.Log;
import android.view.View;

class RootClickListener implements View.OnClickListener {
    final EventCursorAdapter owner;

    RootClickListener(EventCursorAdapter cursorAdapter) {
        owner = cursorAdapter;
    }

    @Override
    public void onClick(View view) {
        Log.d(EventCursorAdapter.class.getSimpleName(), "mOnClickItem");
        owner.listener.onOpen((Long) view.getTag());
    }
}
