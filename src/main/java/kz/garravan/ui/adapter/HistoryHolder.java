/*
 * Holds the three text views of one history item so HistoryAdapter can reuse them through the view
 * tag.
 */
package kz.garravan.ui.adapter;

import android.widget.TextView;

public class HistoryHolder {

	public TextView pointA;
	public TextView pointB;
	public TextView date;
	
}
