/*
 * Snackbar action for the tracking fragment. If a snackbar is open, it swaps in a retry callback
 * and dismisses the snackbar, so the bottom sheet opens only after the dismiss completes. With no
 * snackbar, the sheet opens at once.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class SnackbarActionListener implements View.OnClickListener {
    final BaseTrackingFragment fragment;

    SnackbarActionListener(BaseTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mSnackbar != null) {
            fragment.mSnackbar.setCallback(new SnackbarRetryCallback(this));
            fragment.mSnackbar.dismiss();
        } else {
            fragment.showBottomSheet();
        }
    }
}
