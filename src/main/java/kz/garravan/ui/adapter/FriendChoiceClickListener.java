/*
 * Handles a tap on a friend row's add button by advancing the row's animator and appending the
 * captured friend id to the adapter's selectedIds, which binding reads to restore the row.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class FriendChoiceClickListener implements View.OnClickListener {
    final FriendChoiceAdapter adapter;
    final FriendChoiceViewHolder holder;
    final long friendUserId;

    FriendChoiceClickListener(FriendChoiceAdapter adapter, FriendChoiceViewHolder holder, long friendUserId) {
        this.adapter = adapter;
        this.holder = holder;
        this.friendUserId = friendUserId;
    }

    @Override
    public void onClick(View v) {
        holder.animator.showNext();
        adapter.selectedIds.add(friendUserId);
    }
}
