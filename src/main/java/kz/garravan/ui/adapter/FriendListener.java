/*
 * Callbacks for friend-list clicks on an item, its more action, or the header.
 */
package kz.garravan.ui.adapter;

import android.view.View;

public interface FriendListener {

    public void onItemClick(View view, int position);

    public void onMoreClick(View view, int position);

    public void onHeaderClick();
}
