/*
 * After the user confirms removal, shows a waiting dialog and asks SyncRestService to remove the
 * route this screen shows. It uses the fragment's tripId rather than an id of its own, and success
 * under "action_route_remove" closes the activity.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class RemoveRouteConfirmListener implements DialogInterface.OnClickListener {

    final RouteDetailFragment fragment;

    RemoveRouteConfirmListener(final RouteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.showProgressDialog(R.string.waiting);

        Intent intent = SyncRestService.removeRouteIntent(fragment.getActivity(), fragment.syncReceiver, "action_route_remove", fragment.tripId);
        fragment.getActivity().startService(intent);
    }
}
