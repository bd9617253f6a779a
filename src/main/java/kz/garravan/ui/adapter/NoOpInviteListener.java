package kz.garravan.ui.adapter;

/**
 * Ignores every invite callback; InviteAdapter uses it as the default listener, so taps before
 * setListener do nothing.
 */
class NoOpInviteListener implements InviteListener {
    final InviteAdapter adapter;

    NoOpInviteListener(InviteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(long id) {

    }

    @Override
    public void onAccept(long inviteId, long eventId) {

    }

    @Override
    public void onReject(long inviteId, long eventId) {

    }
}
