/*
 * Handles taps from the tracking list's adapter by moving the map camera and then closing the
 * bottom sheet. Tapping a person or yourself looks up that user's marker in mCompanionMarkerMap,
 * makes it the followed marker, opens its info window and animates the camera to it. The other
 * taps move the camera to all objects or to the main object.
 */
package kz.garravan.ui.fragment;

import android.location.Location;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import kz.garravan.R;
import kz.garravan.domain.model.Tracking;
import kz.garravan.ui.adapter.TrackingActionListener;

class TrackingListener implements TrackingActionListener {
    final BaseTrackingFragment fragment;

    TrackingListener(BaseTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPoiClick(View view) {
        fragment.moveToAllObjects();
        fragment.hideBottomSheet();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's current item list. If the tapped user has no marker,
        // the tap only closes the sheet.
        Tracking tracking = (Tracking) fragment.mAdapter.getItems().get(position);
        Marker marker = fragment.mCompanionMarkerMap.get(tracking.getUserId());
        if (marker != null) {
            Toast.makeText(fragment.getActivity(), R.string.following_marker, Toast.LENGTH_LONG).show();
            fragment.mFollowMarker = marker;
            fragment.mFollowMarker.showInfoWindow();
            fragment.animateToMarker(fragment.mFollowMarker, fragment.mCameraCallback);
        }
        fragment.hideBottomSheet();
    }

    @Override
    public void onYouClick(View view) {
        // Your own marker is stored in the same map as the companions' markers, keyed by
        // mMyUserId.
        Marker myMarker = fragment.mCompanionMarkerMap.get(fragment.mMyUserId);
        if (myMarker != null) {
            Toast.makeText(fragment.getActivity(), R.string.following_marker, Toast.LENGTH_LONG).show();
            fragment.mFollowMarker = myMarker;
            fragment.mFollowMarker.showInfoWindow();
            fragment.animateToMarker(fragment.mFollowMarker, fragment.mCameraCallback);
        } else {
            // No own marker yet: fall back to the map's current location
            Location loc = fragment.mMap != null ? fragment.mMap.getMyLocation() : null;
            // getMyLocation is null until the map has a location fix, so the user then gets an
            // error toast instead of a camera move.
            if (loc != null) {
                fragment.moveToPoint(new LatLng(loc.getLatitude(), loc.getLongitude()));
            } else {
                Toast.makeText(fragment.getContext(), R.string.tracking_send_location_error, Toast.LENGTH_SHORT).show();
            }
        }
        fragment.hideBottomSheet();
    }

    @Override
    public void onRouteClick(View view) {
        fragment.moveMainObject(true);
        fragment.hideBottomSheet();
    }
}
