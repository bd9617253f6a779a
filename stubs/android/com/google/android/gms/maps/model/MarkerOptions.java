// Stand-in for the Google Play services maps MarkerOptions, written for this app: Play services
// cannot be had here.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Title, icon and anchor change nothing on the stand-in map, which draws no markers. */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
