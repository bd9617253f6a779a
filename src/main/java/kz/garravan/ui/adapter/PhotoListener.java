/*
 * Callbacks from photo items, each given the holder's layout position.
 */
package kz.garravan.ui.adapter;

import android.view.View;

public interface PhotoListener {

    public void onItemClick(int position);

    public void onItemLongClick(View view, int position);
}
