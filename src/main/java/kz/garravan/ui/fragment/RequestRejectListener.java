/*
 * Positive-button listener for the reject confirmation. It shows a waiting dialog and starts the
 * reject sync for request id under "action_request_reject".
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class RequestRejectListener implements DialogInterface.OnClickListener {

    final BaseRequestFragment f;
    final long id;

    RequestRejectListener(BaseRequestFragment f, long id) {
        this.f = f;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        f.showProgressDialog(R.string.waiting);
        Intent intent = SyncRestService.requestRejectIntent(
                f.getActivity(), f.syncReceiver, "action_request_reject", id);
        // The result reaches the fragment's syncReceiver. Being a non-load action, success closes
        // the dialog and failure also shows an error.
        f.getActivity().startService(intent);
    }

}
