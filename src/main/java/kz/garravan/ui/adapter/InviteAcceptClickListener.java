/*
 * When the join button is tapped, passes the invite and event ids captured at bind time to
 * onAccept on the adapter's current listener.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class InviteAcceptClickListener implements View.OnClickListener {
    final InviteAdapter adapter;
    final long inviteId;
    final long eventId;

    InviteAcceptClickListener(InviteAdapter adapter, long inviteId, long eventId) {
        this.adapter = adapter;
        this.inviteId = inviteId;
        this.eventId = eventId;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onAccept(inviteId, eventId);
    }
}
