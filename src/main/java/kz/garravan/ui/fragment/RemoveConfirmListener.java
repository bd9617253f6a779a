package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

/**
 * Positive button of the remove dialog. It sends the removal request for the captured user id.
 */
class RemoveConfirmListener implements DialogInterface.OnClickListener {

    final FriendContextMenuListener itemListener;

    RemoveConfirmListener(FriendContextMenuListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The waiting dialog shows before the service starts. The result comes back through the
        // parent's syncReceiver under "action_friends_remove".
        itemListener.parent.showProgressDialog(R.string.waiting);
        Intent intent = SyncRestService.friendsRemoveIntent(
                itemListener.parent.getActivity(), itemListener.parent.syncReceiver,
                "action_friends_remove", itemListener.userId);

        itemListener.parent.getActivity().startService(intent);
    }
}
