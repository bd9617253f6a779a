/*
 * Receives the sync-complete broadcast while FriendsFragment is resumed. It stops the refresh
 * indicator, shows the list and saves the current time under "loaded_friends". The next
 * onActivityCreated skips the network sync until that timestamp expires.
 */
package kz.garravan.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kz.garravan.util.AppPreferences;

class FriendsSyncReceiver extends BroadcastReceiver {

    final FriendsFragment fragment;

    FriendsSyncReceiver(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(FriendsFragment.TAG, "onReceive " + intent.getAction());
        Log.d(FriendsFragment.TAG, "onReceive " + intent.getExtras());

        // Other actions return early with no state change.
        if (!intent.getAction().equals("kz.garravan.ACTION_SYNC_COMPLETE")) {
            return;
        }
        fragment.setRefreshing(false);
        fragment.showContent(!fragment.isContentShown());
        AppPreferences.saveCurrentTimestamp(fragment.getActivity(), "loaded_friends");
    }
}
