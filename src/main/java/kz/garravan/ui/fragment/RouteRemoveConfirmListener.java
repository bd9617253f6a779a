/*
 * Positive button of the remove-route dialog: shows the waiting dialog, then asks the service to
 * remove the route held by the menu listener, reporting back through syncReceiver as
 * action_route_remove.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class RouteRemoveConfirmListener implements DialogInterface.OnClickListener {
	final RouteMenuClickListener menuListener;

	RouteRemoveConfirmListener(RouteMenuClickListener menuListener) {
		this.menuListener = menuListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		menuListener.fragment.showProgressDialog(R.string.waiting);
		Intent intent = SyncRestService.removeRouteIntent(menuListener.fragment.getActivity(), menuListener.fragment.syncReceiver, "action_route_remove",
				menuListener.routeId);
		menuListener.fragment.getActivity().startService(intent);
	}
}
