/*
 * Opens LocationActivity to pick point A, prefilled with the current point A text. When the point
 * A marker exists and is visible, its coordinates are passed as well. The result comes back to the
 * fragment under request code 100, which tells it apart from the end-point picker's 101. Nothing
 * happens while the fragment is detached from an activity.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import kz.garravan.ui.activity.LocationActivity;

class PickStartPointListener implements View.OnClickListener {
    final RouteEditMapFragment fragment;

    PickStartPointListener(RouteEditMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if(fragment.getActivity() != null) {
            Intent i = new Intent();
            if(!TextUtils.isEmpty(fragment.pointAView.getText())) {
                i.putExtra("location_name", fragment.pointAView.getText().toString());
            }

            if(fragment.pointAMarker != null && fragment.pointAMarker.isVisible()) {
                i.putExtra("location_lat", fragment.pointAMarker.getPosition().latitude);
                i.putExtra("location_lng", fragment.pointAMarker.getPosition().longitude);
            }

            i.setClass(fragment.getActivity(), LocationActivity.class);
            fragment.startActivityForResult(i, 100);
        }
    }
}
