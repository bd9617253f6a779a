/*
 * Holds the icon, title and count views of one drawer row.
 */
package kz.garravan.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class DrawerViewHolder {
	public ImageView icon;
	public TextView title;
	public TextView count;
}
