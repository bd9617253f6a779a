/*
 * Validates the change-password form on click. When every check passes, it restarts loader 0 with
 * the activity's loader callbacks to run the change. Clicks are ignored while the activity's busy
 * flag is set.
 */
package kz.garravan.ui.activity;

import android.text.TextUtils;
import android.view.View;

import kz.garravan.R;

class ChangePasswordClickListener implements View.OnClickListener
{
    final ChangePasswordActivity activity;

    ChangePasswordClickListener(ChangePasswordActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if (!activity.busy) {
            String currentPassword = activity.currentPasswordField.getText().toString();
            String newPassword = activity.newPasswordField.getText().toString();
            String newPasswordConfirm = activity.confirmPasswordField.getText().toString();
            // Old errors are cleared first, so that only the first failing field shows a message.
            activity.currentPasswordField.setError(null);
            activity.newPasswordField.setError(null);
            activity.confirmPasswordField.setError(null);

            // Checks run in order and stop at the first failure: empty current password, empty new
            // password, new password shorter than 4 characters, then a mismatched confirmation.
            // For example, a new password of "abc" fails the length check, and the confirmation is
            // never compared.
            if (TextUtils.isEmpty(currentPassword)) {
                activity.currentPasswordField.setError(activity.getString(R.string.error_field_required));
                activity.currentPasswordField.requestFocus();
            } else if (TextUtils.isEmpty(newPassword)) {
                activity.newPasswordField.setError(activity.getString(R.string.error_field_required));
                activity.newPasswordField.requestFocus();
            } else if (newPassword.length() < 4) {
                activity.newPasswordField.setError(activity.getString(R.string.error_invalid_password));
                activity.newPasswordField.requestFocus();
            } else if (!newPassword.equals(newPasswordConfirm)) {
                activity.confirmPasswordField.setError(activity.getString(R.string.error_invalid_password_confirm));
                activity.confirmPasswordField.requestFocus();
            } else {
                // restartLoader discards any earlier loader with id 0, so each valid submit starts
                // a fresh request with the current field values.
                activity.getSupportLoaderManager().restartLoader(0, null, activity.loaderCallbacks);
            }
        }
    }
}
