/*
 * Forwards a tap on a row's selectable area to FriendCursorAdapter's static listener, reading the
 * position from the view's tag as an Integer.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class SelectableClickListener implements View.OnClickListener {
    final MoreItemViewHolder holder;

    SelectableClickListener(MoreItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (FriendCursorAdapter.listener != null) {
            FriendCursorAdapter.listener.onItemClick(view, (int) view.getTag());
        }
    }
}
