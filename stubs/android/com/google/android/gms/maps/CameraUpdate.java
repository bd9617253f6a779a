// Stand-in for the Google Play services maps CameraUpdate (a camera move to make), written for
// this app: Play services cannot be had here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** Side of the whole world, in dp, at zoom 0 (Web Mercator). */
    static final double WORLD_DP = 256d;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this update, for a map view of the given size in pixels. Bounds are
     * centred and get the largest zoom that shows them inside the padding.
     */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            return position;
        }
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360d;
        if (lngFraction < 0) {
            lngFraction += 1d;
        }
        double latFraction = (GoogleMap.mercatorY(bounds.southwest.latitude)
                - GoogleMap.mercatorY(bounds.northeast.latitude));
        double widthDp = Math.max(1, width - 2 * padding) / density;
        double heightDp = Math.max(1, height - 2 * padding) / density;
        double zoom = GoogleMap.MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(widthDp / WORLD_DP / lngFraction));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(heightDp / WORLD_DP / latFraction));
        }
        zoom = Math.max(GoogleMap.MIN_ZOOM, zoom);
        return new CameraPosition(bounds.getCenter(), (float) zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2d);
    }
}
