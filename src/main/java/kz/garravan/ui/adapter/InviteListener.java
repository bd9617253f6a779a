/*
 * Receives invite card taps with the event id, and join or reject taps with both the invite and
 * event ids.
 */
package kz.garravan.ui.adapter;

public interface InviteListener {
    void onItemClick(long eventId);
    void onAccept(long inviteId, long eventId);
    void onReject(long inviteId, long eventId);
}
