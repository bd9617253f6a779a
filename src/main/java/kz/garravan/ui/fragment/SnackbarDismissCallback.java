/*
 * Clears the fragment's mSnackbar reference when the snackbar is dismissed, so code that checks it
 * for null knows no snackbar is open.
 */
package kz.garravan.ui.fragment;

import android.support.design.widget.Snackbar;

class SnackbarDismissCallback extends Snackbar.Callback {
    final BaseTrackingFragment fragment;

    SnackbarDismissCallback(BaseTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        super.onDismissed(snackbar, event);
        fragment.mSnackbar = null;
    }
}
