/*
 * Handles the overflow menu of one route row, holding the fragment and the route id for its
 * dialogs. Remove and unfollow first ask for confirmation, and their dialog listeners read
 * fragment and routeId back from this object; hide and restore start the service at once. Each
 * request passes syncReceiver and its own action name, so the base fragment's sync callbacks close
 * the waiting dialog when the request finishes.
 */
package kz.garravan.ui.fragment;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class RouteMenuClickListener implements PopupMenu.OnMenuItemClickListener {
	final RoutesListFragment fragment;
	final long routeId;

	RouteMenuClickListener(RoutesListFragment fragment, long routeId) {
		this.fragment = fragment;
		this.routeId = routeId;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case (R.id.menu_remove):
			new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.remove_route_confirm_title).setMessage(R.string.remove_route_confirm_messsage)
					.setPositiveButton(R.string.remove, new RouteRemoveConfirmListener(this)).setNegativeButton(R.string.cancel, null).show();
			return true;
		case (R.id.menu_hide):
			// The waiting dialog shows before the request starts. Its result returns through
			// syncReceiver as action_route_hide.
			fragment.showProgressDialog(R.string.waiting);
			fragment.getActivity().startService(SyncRestService.hideRouteIntent(fragment.getActivity(), fragment.syncReceiver, "action_route_hide", routeId));
			return true;
		case (R.id.menu_unfollow):
			new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.leave_route_confirm_title).setMessage(R.string.leave_route_confirm_message)
					.setPositiveButton(R.string.ok, new UnfollowConfirmListener(this)).setNegativeButton(R.string.cancel, null).show();
			return true;
		// Same path as hide, reported as action_route_restore.
		case (R.id.menu_restore):
			fragment.showProgressDialog(R.string.waiting);
			fragment.getActivity().startService(SyncRestService.restoreRouteIntent(fragment.getActivity(), fragment.syncReceiver, "action_route_restore", routeId));
			return true;
		// Unknown items return false, leaving the click unhandled.
		default:
			return false;
		}
	}
}
