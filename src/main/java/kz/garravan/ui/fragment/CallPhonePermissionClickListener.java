/*
 * Snackbar action that asks again for the phone-call permission on behalf of the profile screen.
 */
package kz.garravan.ui.fragment;

import android.Manifest;
import android.view.View;

class CallPhonePermissionClickListener implements View.OnClickListener {

	final ProfileFragment owner;

	CallPhonePermissionClickListener(ProfileFragment owner) {
        this.owner = owner;
    }

	@Override
	public void onClick(View view) {
		// Request code 2 matches the code that ProfileFragment.onRequestPermissionsResult checks
		// before dialling.
		owner.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 2);
	}

}
