/*
 * Plain holder that caches a location row's name view in the row's tag.
 */
package kz.garravan.ui.adapter;

import android.widget.TextView;

public class LocationViewHolder{
    public TextView nameView;
}
