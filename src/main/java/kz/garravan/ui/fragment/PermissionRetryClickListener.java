package kz.garravan.ui.fragment;

import android.view.View;

/**
 * Requests the contacts permissions again from the rationale snackbar.
 */
class PermissionRetryClickListener implements View.OnClickListener {
    final LoginFragment owner;

    PermissionRetryClickListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Uses request code 1, the same as the direct request, so both results are handled the
        // same way.
        owner.requestPermissions(LoginFragment.CONTACTS_PERMISSIONS, 1);
    }
}
