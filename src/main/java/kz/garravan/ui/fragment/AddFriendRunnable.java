/*
 * Starts the add-friend request for the friend at the stored position. SyncRestService receives an
 * intent built from the fragment's adapter and syncReceiver. The result returns under
 * "action_friends_add".
 */
package kz.garravan.ui.fragment;

import android.content.Intent;

import kz.garravan.service.SyncRestService;

class AddFriendRunnable implements Runnable {

    final FriendsSearchFragment fragment;
    final int position;

    AddFriendRunnable(FriendsSearchFragment fragment, int pos) {
        this.fragment = fragment;
        this.position = pos;
    }

    @Override
    public void run() {
        Intent intent = SyncRestService.addFriendIntent(
                        fragment.getActivity(), fragment.syncReceiver, "action_friends_add", fragment.adapter.getFriend(position));


        fragment.getActivity().startService(intent);
    }

}
