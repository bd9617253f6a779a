/*
 * Posted 500 ms ahead by HistoryRequestsFragment.loadData. It starts the requestsOutLoadIntent
 * sync under the list load action.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;

import kz.garravan.service.SyncRestService;

class DelayedHistoryLoad implements Runnable {

    final HistoryRequestsFragment f;

    DelayedHistoryLoad(HistoryRequestsFragment f) {
        this.f = f;
    }

    @Override
    public void run() {
        // The fragment may have been detached during the delay. With no activity there is nothing
        // to start the service from.
        if (f.getActivity() != null) {
            Intent intent = SyncRestService.requestsOutLoadIntent(
                    f.getActivity(), f.syncReceiver, "action_requests_load");
            f.getActivity().startService(intent);
        }
    }

}
