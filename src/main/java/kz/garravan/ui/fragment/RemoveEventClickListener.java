/*
 * Positive-button handler of the removal dialog. It opens a progress dialog and starts a
 * sync-service removal of one event, reported back under action_events_remove.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class RemoveEventClickListener implements DialogInterface.OnClickListener {
    final EventsMyFragment fragment;
    final long eventId;

    RemoveEventClickListener(EventsMyFragment fragment, long eventId) {
        this.fragment = fragment;
        this.eventId = eventId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showProgressDialog(R.string.waiting);
        // This action is not the refresh action, so EventsMyFragment's sync callbacks only close
        // the dialog, and also show an error on failure.
        Intent intent = SyncRestService.removeEventIntent(fragment.getActivity(), fragment.syncReceiver, "action_events_remove", eventId);
        fragment.getActivity().startService(intent);
    }
}
