/*
 * Delayed task that asks SyncRestService to load dialogs under action_dialogs_refresh, so
 * DialogsFragment's sync callbacks can tell this result from a removal.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;

import kz.garravan.service.SyncRestService;

class DialogsRefreshRunnable implements Runnable {
    final DialogsFragment fragment;

    DialogsRefreshRunnable(DialogsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Does nothing if the fragment has lost its activity during the delay.
        if (fragment.getActivity() != null) {
            Intent refreshIntent = SyncRestService.loadDialogsIntent(fragment.getActivity(),
                    fragment.syncReceiver, "action_dialogs_refresh");
            fragment.getActivity().startService(refreshIntent);
        }
    }
}
