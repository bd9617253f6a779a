/*
 * Callback for a click on a visitor row, given its layout position.
 */
package kz.garravan.ui.adapter;

import android.view.View;

public interface VisitorListener {

    public void onItemClick(View view, int position);

}
