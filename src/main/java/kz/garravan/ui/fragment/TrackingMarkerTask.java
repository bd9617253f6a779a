/*
 * Picasso callback that adds a companion's marker to the tracking map when Picasso reports the end
 * of a load, on success and on error alike. Both paths render markerView with the fragment's icon
 * generator. They place the marker at the tracking's latitude and longitude with the title surname
 * then name. The marker is registered in two maps: mCompanionMarkerMap by user id, and
 * mMarkerTrackingMap from the marker back to its Tracking.
 */
package kz.garravan.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import kz.garravan.domain.model.Tracking;

class TrackingMarkerTask extends com.squareup.picasso.Callback.EmptyCallback {
    final View markerView;
    final Tracking tracking;
    final BaseTrackingFragment mapFragment;

    TrackingMarkerTask(BaseTrackingFragment mapFragment, View markerView, Tracking tracking) {
        this.mapFragment = mapFragment;
        this.markerView = markerView;
        this.tracking = tracking;
    }

    @Override
    public void onSuccess() {
        super.onSuccess();

        // The icon is rendered from markerView as it stands at the moment Picasso reports success.
        mapFragment.mIconGenerator.setContentView(markerView);
        Bitmap icon = mapFragment.mIconGenerator.makeIcon();
        LatLng markerPos = new LatLng(tracking.getLat(), tracking.getLng());
        Marker marker = mapFragment.mMap.addMarker(new MarkerOptions()
                        .position(markerPos)
                        .title(tracking.getSurname() + " " + tracking.getName())
                        .icon(BitmapDescriptorFactory.fromBitmap(icon))
        );
        // Both registrations are needed: one finds a user's marker, the other finds the Tracking
        // behind a marker.
        mapFragment.mCompanionMarkerMap.put(tracking.getUserId(), marker);
        mapFragment.mMarkerTrackingMap.put(marker, tracking);
        // The icon bitmap is recycled once the marker has been created from it.
        icon.recycle();
    }

    @Override
    public void onError() {
        super.onError();

        // On error the marker is still added, rendered from the view as it stands, so the
        // companion still appears on the map.
        mapFragment.mIconGenerator.setContentView(markerView);
        Bitmap icon = mapFragment.mIconGenerator.makeIcon();
        LatLng markerPos = new LatLng(tracking.getLat(), tracking.getLng());
        Marker marker = mapFragment.mMap.addMarker(new MarkerOptions()
                        .position(markerPos)
                        .title(tracking.getSurname() + " " + tracking.getName())
                        .icon(BitmapDescriptorFactory.fromBitmap(icon))
        );
        mapFragment.mCompanionMarkerMap.put(tracking.getUserId(), marker);
        mapFragment.mMarkerTrackingMap.put(marker, tracking);
        icon.recycle();
    }
}
