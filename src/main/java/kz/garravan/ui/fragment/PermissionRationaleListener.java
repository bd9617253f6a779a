/*
 * Action of the rationale snackbar: pressing it asks for fine location with the fragment's request
 * code, so the answer reaches onRequestPermissionsResult under that code.
 */
package kz.garravan.ui.fragment;

import android.Manifest;
import android.view.View;

class PermissionRationaleListener implements View.OnClickListener {
	final RoutesListFragment fragment;
	final int requestCode;

	PermissionRationaleListener(RoutesListFragment fragment, int requestCode) {
		this.fragment = fragment;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(View v) {
		fragment.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, requestCode);
	}
}
