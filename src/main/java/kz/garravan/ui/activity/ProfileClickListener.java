/*
 * Click handler that opens profile editing for ProfileActivity through IntentNavigator, whatever
 * view was clicked.
 */
package kz.garravan.ui.activity;

import android.view.View;

import kz.garravan.util.IntentNavigator;

class ProfileClickListener implements View.OnClickListener {
	final ProfileActivity activity;

	ProfileClickListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		IntentNavigator.openProfileEdit(this.activity);
	}

}
