/*
 * Click handler that hands every click on its view to RegistrationActivity.register, ignoring
 * which view was clicked.
 */
package kz.garravan.ui.activity;

import android.view.View;

class RegistrationClickListener implements View.OnClickListener {
	final RegistrationActivity activity;

	RegistrationClickListener(RegistrationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.register();
	}

}
