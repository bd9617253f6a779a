/*
 * Delayed task that starts the my-events load in SyncRestService, with the result sent to the
 * fragment's syncReceiver under action_events_refresh.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;

import kz.garravan.service.SyncRestService;

class RefreshMyEventsRunnable implements Runnable {

    final EventsMyFragment fragment;

    RefreshMyEventsRunnable(EventsMyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The fragment may be detached when the delay ends; in that case nothing is started.
        if (fragment.getActivity() != null) {
            Intent intent = SyncRestService.eventsMyLoadIntent(fragment.getActivity(), fragment.syncReceiver, "action_events_refresh");
            fragment.getActivity().startService(intent);
        }
    }
}
