/*
 * Forwards a tap on a search row's add button to FriendSearchAdapter's static listener, passing
 * the row's animator so the listener can switch its displayed child, along with the position
 * captured at bind time.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class FriendSearchClickListener implements View.OnClickListener {
    final FriendSearchAdapter adapter;
    final FriendSearchViewHolder holder;
    final int position;

    FriendSearchClickListener(FriendSearchAdapter adapter, FriendSearchViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (FriendSearchAdapter.listener != null) {
            FriendSearchAdapter.listener.onAddFriendClick(holder.animator, position);
        }
    }
}
