/*
 * Delayed job posted by HiddenRoutesFragment.refreshData; if the fragment is still attached, it
 * starts a routes load whose result returns through syncReceiver as action_routes_load.
 */
package kz.garravan.ui.fragment;

import kz.garravan.service.SyncRestService;

class RefreshRoutesTask implements Runnable {
	final HiddenRoutesFragment fragment;

	RefreshRoutesTask(HiddenRoutesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.getActivity() != null) {
			fragment.getActivity().startService(
					SyncRestService.loadRoutesIntent(fragment.getActivity(), fragment.syncReceiver, "action_routes_load", false));
		}
	}
}
