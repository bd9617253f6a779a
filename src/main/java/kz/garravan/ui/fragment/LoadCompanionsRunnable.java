/*
 * Starts the companions sync for the fragment's routeId under "action_companions_load".
 * RouteCompanionsFragment posts it on its view 500 ms after creation.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;

import kz.garravan.service.SyncRestService;

class LoadCompanionsRunnable implements Runnable {

    final RouteCompanionsFragment f;

    LoadCompanionsRunnable(RouteCompanionsFragment f) {
        this.f = f;
    }

    @Override
    public void run() {
        // The result returns to the fragment's syncReceiver. That action makes onSyncSuccess and
        // onSyncFailure restart the companions loader.
        Intent intent = SyncRestService.loadRoutesCompanionsIntent(
                f.getActivity(), f.syncReceiver, "action_companions_load", f.routeId);
        f.getActivity().startService(intent);
    }

}
