/*
 * Callback for a tap on a whole friend row, given its layout position.
 */
package kz.garravan.ui.adapter;

import android.view.View;

public interface FriendChoiceListener {
    void onItemClick(View view, int position);
}
