/*
 * Waits for the map view's global layout and then moves the camera so both route markers fit on
 * screen, padded by route_edit_map_padding. Both markers must be non-null when layout fires,
 * because their positions are read unconditionally.
 */
package kz.garravan.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import kz.garravan.R;

class RouteBoundsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final RouteEditMapFragment fragment;
    final View mapView;

    RouteBoundsLayoutListener(RouteEditMapFragment fragment, View mapView) {
        this.fragment = fragment;
        this.mapView = mapView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(fragment.pointAMarker.getPosition())
                .include(fragment.pointBMarker.getPosition())
                .build();
        // The listener removes itself before moving the camera, so it runs only once. Before API
        // 16 the method had a different name, so older devices use the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        int paddingPx = (int) fragment.getResources().getDimension(R.dimen.route_edit_map_padding);
        Log.d(RouteEditMapFragment.TAG, "MeasuredHeight = " + mapView.getMeasuredHeight() + " padding = " + paddingPx);
        // newLatLngBounds with padding needs a map that has already been laid out, which is why
        // this call waits for the layout pass.
        fragment.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, paddingPx));
    }
}
