/*
 * Handles a click on the logout preference by asking for confirmation in a dialog. Only the
 * positive button leads on to LogoutConfirmListener; cancel just closes the dialog.
 */
package kz.garravan.ui.fragment;

import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import kz.garravan.R;

class LogoutClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    LogoutClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Log.d(SettingsFragment.TAG, "onClick key:" + preference.getKey());
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.logout_confirm_title)
                .setMessage(R.string.logout_confirm_messsage)
                .setPositiveButton(R.string.menu_logout, new LogoutConfirmListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returning true marks the click as handled, so the preference performs no default action.
        return true;
    }
}
