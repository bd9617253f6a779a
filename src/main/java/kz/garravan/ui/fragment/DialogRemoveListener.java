/*
 * Positive-button handler of the remove confirmation: it shows a waiting dialog and starts
 * SyncRestService's dialog removal for the id given at construction. The service reports back
 * under action_dialogs_remove, where DialogsFragment closes the dialog and, on failure, shows an
 * error.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class DialogRemoveListener implements DialogInterface.OnClickListener {
    final DialogsFragment fragment;
    /**
     * The id sent with the removal request; DialogsFragment passes the row's user_id value here.
     */
    final long dialogId;

    DialogRemoveListener(DialogsFragment fragment, long dialogId) {
        this.fragment = fragment;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The progress dialog shows before the removal starts; the result comes back to
        // syncReceiver under action_dialogs_remove.
        fragment.showProgressDialog(R.string.waiting);
        Intent removeIntent = SyncRestService.removeDialogsIntent(fragment.getActivity(),
                fragment.syncReceiver, "action_dialogs_remove", dialogId);
        fragment.getActivity().startService(removeIntent);
    }
}
