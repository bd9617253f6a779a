package kz.garravan.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class MessageViewHolder {
	public TextView message;
	public TextView date;
	/**
	 * Only incoming rows have an avatar; it is null on outgoing rows.
	 */
	public ImageView avatar;
}
