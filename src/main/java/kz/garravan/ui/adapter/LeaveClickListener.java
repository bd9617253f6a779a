/*
 * Forwards a leave click to the owner's current listener, passing the event id from the button's
 * Long tag.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class LeaveClickListener implements View.OnClickListener {
    final EventCursorAdapter owner;

    LeaveClickListener(EventCursorAdapter cursorAdapter) {
        owner = cursorAdapter;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onLeave((Long) view.getTag());
    }
}
