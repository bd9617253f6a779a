/*
 * Forwards a join click to the owner's current listener, passing the event id from the button's
 * Long tag.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class JoinClickListener implements View.OnClickListener {
    final EventCursorAdapter owner;

    JoinClickListener(EventCursorAdapter cursorAdapter) {
        owner = cursorAdapter;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onJoin((Long) view.getTag());
    }
}
