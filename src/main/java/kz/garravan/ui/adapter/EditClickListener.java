/*
 * Forwards a click on an event's edit button to the owner adapter's current listener, passing the
 * event id stored in the view's Long tag.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class EditClickListener implements View.OnClickListener {
    final EventCursorAdapter owner;

    EditClickListener(EventCursorAdapter cursorAdapter) {
        owner = cursorAdapter;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onEdit((Long) view.getTag());
    }
}
