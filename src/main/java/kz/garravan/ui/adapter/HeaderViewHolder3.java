/*
 * Holds a header row view and the title text view found inside it by the id passed in.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class HeaderViewHolder3 extends RecyclerView.ViewHolder {
    public TextView titleView;

    public HeaderViewHolder3(View itemView, int headerTextId) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(headerTextId);
    }
}
