/*
 * Opens LocationActivity to pick point B, prefilled with the current point B text. When the point
 * B marker exists and is visible, its coordinates are passed as well. The result comes back to the
 * fragment under request code 101, which tells it apart from the start-point picker's 100. Nothing
 * happens while the fragment is detached from an activity.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import kz.garravan.ui.activity.LocationActivity;

class PickEndPointListener implements View.OnClickListener {
    final RouteEditMapFragment fragment;

    PickEndPointListener(RouteEditMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if(fragment.getActivity() != null) {
            Intent i = new Intent();

            if(!TextUtils.isEmpty(fragment.pointBView.getText())) {
                i.putExtra("location_name", fragment.pointBView.getText().toString());
            }

            if(fragment.pointBMarker != null && fragment.pointBMarker.isVisible()) {
                i.putExtra("location_lat", fragment.pointBMarker.getPosition().latitude);
                i.putExtra("location_lng", fragment.pointBMarker.getPosition().longitude);
            }

            i.setClass(fragment.getActivity(), LocationActivity.class);
            fragment.startActivityForResult(i, 101);
        }
    }
}
