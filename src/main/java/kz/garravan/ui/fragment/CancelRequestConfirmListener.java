/*
 * After the user confirms the cancellation, shows a waiting dialog and starts SyncRestService to
 * cancel the request with the held id. The result comes back to the fragment's syncReceiver under
 * "action_request_cancel", which onSyncSuccess answers only by hiding the dialog, while
 * onSyncFailure also shows the load error.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class CancelRequestConfirmListener implements DialogInterface.OnClickListener {

    final RouteDetailFragment fragment;
    final long requestId;

    CancelRequestConfirmListener(final RouteDetailFragment fragment, final long requestId) {
        this.fragment = fragment;
        this.requestId = requestId;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.showProgressDialog(R.string.waiting);

        Intent intent = SyncRestService.requestCancelIntent(fragment.getActivity(), fragment.syncReceiver, "action_request_cancel", requestId);
        fragment.getActivity().startService(intent);
    }
}
