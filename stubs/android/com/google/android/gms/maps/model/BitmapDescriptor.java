// Stand-in for the Google Play services maps BitmapDescriptor (a marker image), written for this
// app: Play services cannot be had here. The stand-in map draws no markers, so it holds no image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
