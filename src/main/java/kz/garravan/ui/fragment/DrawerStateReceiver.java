/*
 * Broadcast receiver that rebuilds the drawer menu for every action it receives; after login it
 * also reloads the fragment's loader 0 and starts the counter loader.
 */
package kz.garravan.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kz.garravan.domain.model.Counter;

class DrawerStateReceiver extends BroadcastReceiver {
    final DrawerFragment fragment;

    DrawerStateReceiver(DrawerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Receives actions from other parts of the application and rebuilds the navigation menu.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(DrawerFragment.TAG, "onReceive action:" + intent.getAction());
        // A blank Counter is created when none has loaded yet, so buildNavMenu below always has
        // one to read.
        if (fragment.counter == null) {
            fragment.counter = new Counter();
        }

        // restartLoader reloads loader 0 with fresh data, while initLoader on id 2 creates the
        // counter loader only if it does not exist yet and otherwise reuses it.
        if (intent.getAction().equals("kz.garravan.ACTION_LOGGED_IN")) {
            fragment.getLoaderManager().restartLoader(0, null, fragment);
            fragment.getLoaderManager().initLoader(2, null, fragment.counterLoaderCallbacks);
        }

        // Runs for every action, whether or not it is a login.
        fragment.navigationAdapter.setItems(fragment.buildNavMenu());
    }
}
