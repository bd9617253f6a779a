package kz.garravan.ui.fragment;

import kz.garravan.domain.model.Friend;

class FriendAddedRunnable implements Runnable {

    final FriendsSearchFragment fragment;

    FriendAddedRunnable(FriendsSearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs only if animator was set when it was posted. It reads the position stored in the tag by
     * onAddFriendClick, then clears animator.
     */
    @Override
    public void run() {
        final int pos = (int) fragment.animator.getTag();
        final Friend friend = fragment.adapter.getFriend(pos);
        friend.setFriend(true);
        fragment.animator.showNext();
        fragment.animator = null;
    }
}
