/*
 * Holder shared by header rows and tracked-user rows. It finds the icon, title and selectable view
 * once. selectable is made clickable but not focusable, so it takes touches without taking focus.
 */
package kz.garravan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kz.garravan.R;

public class TrackingViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView title;
    public View selectable;

    public TrackingViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.image);
        title = (TextView) itemView.findViewById(R.id.text);
        selectable = itemView.findViewById(R.id.selectable);
        selectable.setClickable(true);
        selectable.setFocusable(false);
    }
}
