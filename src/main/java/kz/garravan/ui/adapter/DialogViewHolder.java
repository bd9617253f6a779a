/*
 * Holds the four views of one conversation row, cached in the row's tag.
 */
package kz.garravan.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class DialogViewHolder {
	public TextView name;
	public TextView date;
	public TextView message;
	public ImageView avatar;
}
