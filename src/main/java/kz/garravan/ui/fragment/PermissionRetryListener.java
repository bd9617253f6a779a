/*
 * Snackbar action that asks again for both contacts permissions with request code 1, which
 * SettingsFragment.onRequestPermissionsResult handles.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class PermissionRetryListener implements View.OnClickListener {
    final SettingsFragment fragment;

    PermissionRetryListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.requestPermissions(SettingsFragment.contactPermissions, 1);
    }
}
