// Stand-in for the Google Play services maps UiSettings, written for this app: Play services
// cannot be had here. The stand-in map draws no controls, so the settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
