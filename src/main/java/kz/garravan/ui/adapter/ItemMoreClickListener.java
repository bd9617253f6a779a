/*
 * Forwards a tap on a row's more button to FriendCursorAdapter's static listener; the clicked
 * view's tag must hold an Integer position, or the cast throws.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class ItemMoreClickListener implements View.OnClickListener {
    final MoreItemViewHolder holder;

    ItemMoreClickListener(MoreItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (FriendCursorAdapter.listener != null) {
            FriendCursorAdapter.listener.onMoreClick(view, (int) view.getTag());
        }
    }
}
