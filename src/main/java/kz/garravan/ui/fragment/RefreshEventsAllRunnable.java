/*
 * Delayed task that asks SyncRestService to refresh all events, with the result sent to the
 * fragment's syncReceiver under action_events_refresh.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;

import kz.garravan.service.SyncRestService;

class RefreshEventsAllRunnable implements Runnable {

    final EventsAllFragment fragment;

    RefreshEventsAllRunnable(EventsAllFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The fragment may be detached when the delay ends; in that case nothing is started.
        if (fragment.getActivity() != null) {
            Intent intent = SyncRestService.eventsLoadIntent(fragment.getActivity(), fragment.syncReceiver, "action_events_refresh");
            fragment.getActivity().startService(intent);
        }
    }
}
