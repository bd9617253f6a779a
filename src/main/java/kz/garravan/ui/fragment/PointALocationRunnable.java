/*
 * Opens LocationActivity to pick the start point, passing the current name and coordinates as
 * extras when they exist.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;

import kz.garravan.ui.activity.LocationActivity;

class PointALocationRunnable implements Runnable {
    final PointAClickListener listener;

    PointALocationRunnable(PointAClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Intent intent = new Intent();

        // Extras are added only when present: an empty name sends no name extra, and a null
        // location sends no lat/lng extras.
        if (!TextUtils.isEmpty(listener.fragment.pointA.getText())) {
            intent.putExtra("location_name", listener.fragment.pointA.getText().toString());
        }
        if (listener.fragment.pointALocation != null) {
            intent.putExtra("location_lat", listener.fragment.pointALocation.latitude);
            intent.putExtra("location_lng", listener.fragment.pointALocation.longitude);
        }
        intent.setClass(listener.fragment.getActivity(), LocationActivity.class);

        // Request code 100 must equal PICK_POINT_A_REQUEST, because
        // SearchFormFragment.onActivityResult uses it to route the picked location to point A.
        listener.fragment.startActivityForResult(intent, 100);
    }
}
