/*
 * Forwards a header click to the static FriendCursorAdapter listener, which must be set before any
 * click.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {
    final FriendCursorAdapter owner;

    HeaderClickListener(FriendCursorAdapter categoryAdapter) {
        owner = categoryAdapter;
    }

    @Override
    public void onClick(View view) {
        FriendCursorAdapter.listener.onHeaderClick();
    }
}
