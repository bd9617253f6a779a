/*
 * Plain holder for a single CheckedTextView reference, with no behaviour of its own.
 */
package kz.garravan.ui.adapter;

import android.widget.CheckedTextView;

public class CheckedTextHolder {

    public CheckedTextView checkedText;

}
