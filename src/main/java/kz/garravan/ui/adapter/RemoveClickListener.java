/*
 * Forwards a remove click to the owner's current listener, passing the event id from the button's
 * Long tag.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class RemoveClickListener implements View.OnClickListener {
    final EventCursorAdapter owner;

    RemoveClickListener(EventCursorAdapter cursorAdapter) {
        owner = cursorAdapter;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onRemove((Long) view.getTag());
    }
}
