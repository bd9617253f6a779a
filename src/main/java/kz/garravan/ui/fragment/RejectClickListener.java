/*
 * Positive-button handler of the reject confirmation dialog. It shows a progress dialog and
 * restarts loader 3 with the invite and event ids, which InviteActionLoaderCallbacks turns into a
 * REJECT action.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import kz.garravan.R;

class RejectClickListener implements DialogInterface.OnClickListener {
    final InvitesFragment invitesFragment;
    final long inviteId;
    final long eventId;

    RejectClickListener(InvitesFragment invitesFragment, long inviteId, long eventId) {
        this.invitesFragment = invitesFragment;
        this.inviteId = inviteId;
        this.eventId = eventId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        invitesFragment.showProgressDialog(R.string.waiting);
        Bundle inArgs = new Bundle();
        inArgs.putLong("invite_id", inviteId);
        inArgs.putLong("event_id", eventId);
        // restartLoader replaces any earlier reject load, so the new ids are the ones used.
        invitesFragment.getLoaderManager().restartLoader(3, inArgs,
                this.invitesFragment.actionLoaderCallbacks);
    }
}
