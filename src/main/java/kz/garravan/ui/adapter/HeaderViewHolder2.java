/*
 * Holds the text view of a list header row; RequestsAdapter fills it with the formatted total
 * request count.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import kz.garravan.R;

public class HeaderViewHolder2 extends RecyclerView.ViewHolder {
    public TextView titleView;

    public HeaderViewHolder2(View itemView) {
        super(itemView);
        titleView = (TextView)itemView.findViewById(R.id.text);
    }
}
