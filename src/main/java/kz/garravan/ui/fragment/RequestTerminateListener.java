/*
 * Positive-button listener for the terminate confirmation. It shows a waiting dialog and starts
 * the terminate sync with both the request id and the route id under "action_request_terminate".
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class RequestTerminateListener implements DialogInterface.OnClickListener {

    final BaseRequestFragment f;
    final long requestId;
    final long routeId;

    RequestTerminateListener(BaseRequestFragment f, long requestId, long routeId) {
        this.f = f;
        this.requestId = requestId;
        this.routeId = routeId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        f.showProgressDialog(R.string.waiting);
        Intent intent = SyncRestService.requestTerminateIntent(
                f.getActivity(), f.syncReceiver, "action_request_terminate", requestId, routeId);
        // Handled by the fragment like the other non-load actions: success closes the dialog, and
        // failure also shows an error.
        f.getActivity().startService(intent);
    }

}
