/*
 * Handles confirmation of the clear-history dialog by starting the sync service to remove the
 * whole dialog with the fragment's user. The result comes back under the action name
 * "messages_clear", which the fragment's sync callbacks match.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class ClearHistoryListener implements DialogInterface.OnClickListener {
    final MessagesFragment fragment;

    ClearHistoryListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The waiting dialog stays up until onSyncSuccess or onSyncFailure in MessagesFragment
        // hides it.
        fragment.showProgressDialog(R.string.waiting);
        // Clear history on server and client
        Intent intent = SyncRestService.removeDialogsIntent(fragment.getActivity(), fragment.syncReceiver, "messages_clear", fragment.userId);
        // Start service
        fragment.getActivity().startService(intent);
    }
}
