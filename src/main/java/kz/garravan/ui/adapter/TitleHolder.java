/*
 * Holds a single title text view, with no lookup logic of its own.
 */
package kz.garravan.ui.adapter;

import android.widget.TextView;

public class TitleHolder {

	public TextView title;
	
}
