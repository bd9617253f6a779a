/*
 * Dismisses the dialog when its button is tapped; showRequestDialog uses it for the negative
 * button of the request dialog.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final RouteDetailFragment fragment;

    DismissDialogListener(final RouteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }
}
