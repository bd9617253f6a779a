// Stand-in for the Google Play services FusedLocationProviderApi, written for this app: Play
// services cannot be had here.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    Location getLastLocation(GoogleApiClient client);
}
