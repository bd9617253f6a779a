/*
 * Starts SyncRestService to load routes under the "action_routes_load" action, passing the
 * fragment's syncReceiver. It does nothing if the fragment has no activity when the delayed run
 * fires.
 */
package kz.garravan.ui.fragment;

import kz.garravan.service.SyncRestService;

class StartRouteSyncRunnable implements Runnable {

    final ActiveRoutesFragment fragment;

    StartRouteSyncRunnable(ActiveRoutesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            fragment.getActivity().startService(SyncRestService.loadRoutesIntent(fragment.getActivity(), fragment.syncReceiver, "action_routes_load", true));
        }
    }
}
