/*
 * Receives the sync-complete broadcast while FriendsChoiceFragment is resumed. It stops the
 * refresh indicator, shows the list and saves the current time under "loaded_friends". A later
 * onActivityCreated then skips the network sync until that timestamp expires.
 */
package kz.garravan.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kz.garravan.util.AppPreferences;

class FriendsChoiceSyncReceiver extends BroadcastReceiver {

    final FriendsChoiceFragment fragment;

    FriendsChoiceSyncReceiver(FriendsChoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(FriendsChoiceFragment.TAG, "onReceive " + intent.getAction());
        Log.d(FriendsChoiceFragment.TAG, "onReceive " + intent.getExtras());

        // Any other action returns early, leaving the indicator and timestamp untouched.
        if (!intent.getAction().equals("kz.garravan.ACTION_SYNC_COMPLETE")) {
            return;
        }
        fragment.setRefreshing(false);
        fragment.showContent(!fragment.isContentShown());
        AppPreferences.saveCurrentTimestamp(fragment.getActivity(), "loaded_friends");
    }
}
