/*
 * Positive-button listener for the accept confirmation. It shows a waiting dialog and starts the
 * accept sync for request id under "action_request_accept".
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class RequestAcceptListener implements DialogInterface.OnClickListener {

    final BaseRequestFragment f;
    final long id;

    RequestAcceptListener(BaseRequestFragment f, long id) {
        this.f = f;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        f.showProgressDialog(R.string.waiting);
        Intent intent = SyncRestService.requestAcceptIntent(
                f.getActivity(), f.syncReceiver, "action_request_accept", id);
        // That action is not the list load, so the fragment's onSyncSuccess only closes the
        // waiting dialog.
        f.getActivity().startService(intent);
    }

}
