/*
 * Delayed job posted by UserRoutesFragment.refreshData; if the fragment is still attached, it
 * loads the routes of its userId under action_routes_load, so the base class treats the result as
 * a list load.
 */
package kz.garravan.ui.fragment;

import kz.garravan.service.SyncRestService;

class UserRefreshTask implements Runnable {
	final UserRoutesFragment fragment;

	UserRefreshTask(UserRoutesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.getActivity() != null) {
			fragment.getActivity().startService(SyncRestService.loadUserRoutesIntent(fragment.getActivity(), fragment.syncReceiver, "action_routes_load", fragment.getUserId()));
		}
	}
}
