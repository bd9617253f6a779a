/*
 * Delayed task that starts the companions sync in SyncRestService and tags the request with
 * action_companions_load, so the fragment's sync callbacks can recognise the result.
 */
package kz.garravan.ui.fragment;

import kz.garravan.service.SyncRestService;

class CompanionsRefreshRunnable implements Runnable {
    final CompanionsFragment fragment;

    CompanionsRefreshRunnable(CompanionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Skips the sync when the fragment has lost its activity during the delay.
        if (fragment.getActivity() != null) {
            fragment.getActivity().startService(SyncRestService.loadCompanionsIntent(fragment.getActivity(), fragment.syncReceiver, "action_companions_load"));
        }
    }
}
