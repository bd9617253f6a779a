// Stand-in for the Google Play services maps BitmapDescriptor (a marker image), written for this
// app: Play services cannot be had here. It only remembers where the image comes from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    /** Drawable resource id, or 0. */
    final int resourceId;
    /** Ready image, or null. */
    final Bitmap bitmap;
    /** Hue of a default marker, or -1. */
    final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
