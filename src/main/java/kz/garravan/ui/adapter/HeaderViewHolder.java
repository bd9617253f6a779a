/*
 * Holds the friend-list header view itself so the adapter can attach its click listener to it.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    View headerView;

    public HeaderViewHolder(View view) {
        super(view);
        headerView = view;
    }

}
