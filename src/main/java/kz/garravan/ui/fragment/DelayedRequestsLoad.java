/*
 * Posted 500 ms ahead by MyRequestsFragment.loadData. It starts the requestsInLoadIntent sync
 * under the list load action.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;

import kz.garravan.service.SyncRestService;

class DelayedRequestsLoad implements Runnable {

    final MyRequestsFragment f;

    DelayedRequestsLoad(MyRequestsFragment f) {
        this.f = f;
    }

    @Override
    public void run() {
        // The fragment may have been detached during the delay. With no activity, no sync is
        // started.
        if (f.getActivity() != null) {
            Intent intent = SyncRestService.requestsInLoadIntent(
                    f.getActivity(), f.syncReceiver, "action_requests_load");
            f.getActivity().startService(intent);
        }
    }

}
