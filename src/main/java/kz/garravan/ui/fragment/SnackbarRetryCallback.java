/*
 * Dismiss callback that SnackbarActionListener puts in place. Besides clearing mSnackbar, it opens
 * the bottom sheet once the snackbar is gone.
 */
package kz.garravan.ui.fragment;

import android.support.design.widget.Snackbar;

class SnackbarRetryCallback extends Snackbar.Callback {
    final SnackbarActionListener listener;

    SnackbarRetryCallback(SnackbarActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        super.onDismissed(snackbar, event);
        listener.fragment.mSnackbar = null;
        listener.fragment.showBottomSheet();
    }
}
