package kz.garravan.ui.adapter;

import android.view.View;
import android.widget.ViewAnimator;

/**
 * onItemClick gets the layout position. onAddFriendClick gets the bind-time position.
 */
public interface FriendSearchListener {
    void onItemClick(View view, int position);

    void onAddFriendClick(ViewAnimator animator, int position);
}
