// Stand-in for the Google Play services maps OnMapReadyCallback, written for this app: Play
// services cannot be had here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
