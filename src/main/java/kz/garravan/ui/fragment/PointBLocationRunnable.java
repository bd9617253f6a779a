/*
 * Opens LocationActivity to pick the end point, passing the current name and coordinates as extras
 * when they exist.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;

import kz.garravan.ui.activity.LocationActivity;

class PointBLocationRunnable implements Runnable {
    final PointBClickListener listener;

    PointBLocationRunnable(PointBClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        // Extras are added only when present: an empty name sends no name extra, and a null
        // location sends no lat/lng extras.
        if (!TextUtils.isEmpty(listener.fragment.pointB.getText())) {
            intent.putExtra("location_name", listener.fragment.pointB.getText().toString());
        }
        if (listener.fragment.pointBLocation != null) {
            intent.putExtra("location_lat", listener.fragment.pointBLocation.latitude);
            intent.putExtra("location_lng", listener.fragment.pointBLocation.longitude);
        }
        intent.setClass(listener.fragment.getActivity(), LocationActivity.class);

        // Request code 101 must equal PICK_POINT_B_REQUEST, because
        // SearchFormFragment.onActivityResult uses it to route the picked location to point B.
        listener.fragment.startActivityForResult(intent, 101);
    }
}
