/*
 * After the user confirms leaving a route they follow, shows a waiting dialog and starts
 * SyncRestService to end their membership of the route with the held id. confirmLeave creates it,
 * and the unfollow button reaches confirmLeave through UnfollowClickListener.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class LeaveRouteConfirmListener implements DialogInterface.OnClickListener {

    final RouteDetailFragment fragment;
    final long routeId;

    LeaveRouteConfirmListener(final RouteDetailFragment fragment, final long routeId) {
        this.fragment = fragment;
        this.routeId = routeId;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.showProgressDialog(R.string.waiting);

        // On success, "action_route_leave" makes onSyncSuccess hide the progress dialog and then
        // finish the activity.
        Intent intent = SyncRestService.requestTerminateRouteIntent(fragment.getActivity(), fragment.syncReceiver, "action_route_leave", routeId);
        fragment.getActivity().startService(intent);
    }
}
