package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

/**
 * Removes a companion by rejecting their request on the route.
 */
class RemoveCompanionListener implements DialogInterface.OnClickListener {

    final RouteCompanionsFragment f;
    final long requestId;

    RemoveCompanionListener(RouteCompanionsFragment f, long requestId) {
        this.f = f;
        this.requestId = requestId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        f.showProgressDialog(R.string.waiting);
        // The action string "action_companion_remove" is not the list load. On success the
        // fragment only hides the progress dialog; on failure it also shows an error.
        Intent intent = SyncRestService.requestRejectIntent(f.getActivity(), f.syncReceiver,
                "action_companion_remove", requestId);
        f.getActivity().startService(intent);
    }

}
