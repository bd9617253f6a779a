/*
 * Validates the email field before starting password recovery, and ignores taps while a request is
 * pending. An empty address shows the required-field error, and one failing the pattern shows the
 * invalid-email error. Only a passing address restarts loader 0 with the activity's recovery
 * callbacks.
 */
package kz.garravan.ui.activity;

import android.text.TextUtils;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kz.garravan.R;

class RecoveryClickListener implements View.OnClickListener {
	final RecoveryPasswordActivity activity;

	RecoveryClickListener(RecoveryPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (!this.activity.requestPending) {
			String email = this.activity.emailField.getText().toString();
			// Clears any earlier error so a valid retry does not keep showing it.
			this.activity.emailField.setError(null);
			Matcher matcher = Pattern.compile(".+@.+\\.[a-z]+").matcher(email);
			if (TextUtils.isEmpty(email)) {
				this.activity.emailField.setError(this.activity.getString(R.string.error_field_required));
				this.activity.emailField.requestFocus();
			} else if (!matcher.matches()) {
				this.activity.emailField.setError(this.activity.getString(R.string.error_invalid_email));
				this.activity.emailField.requestFocus();
			} else {
				this.activity.getSupportLoaderManager().restartLoader(0, null, this.activity.loaderCallbacks);
			}
		}

	}

}
