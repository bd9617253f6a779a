/*
 * Click listener that asks the given BaseTrackingFragment for fine location permission. It passes
 * the stored request code so the fragment's permission callback can tell which request was
 * answered.
 */
package kz.garravan.ui.fragment;

import android.Manifest;
import android.view.View;

class LocationPermissionClickListener implements View.OnClickListener {

    final BaseTrackingFragment fragment;
    final int requestCode;

    LocationPermissionClickListener(BaseTrackingFragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }
}
