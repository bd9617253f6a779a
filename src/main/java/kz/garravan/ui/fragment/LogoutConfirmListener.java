/*
 * Confirms logout by finishing the settings activity with result code 401, the same code that
 * SettingsFragment.onActivityResult passes up from child screens.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final LogoutClickListener clickListener;

    LogoutConfirmListener(LogoutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.fragment.getActivity().setResult(401);
        clickListener.fragment.getActivity().finish();
    }
}
