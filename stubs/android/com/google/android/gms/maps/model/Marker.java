// Stand-in for the Google Play services maps Marker, written for this app: Play services cannot be
// had here. A marker is kept by its map (nothing is drawn); remove() takes it off the map.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map that holds this marker, told when the marker leaves it. */
    public interface Owner {
        void onMarkerRemoved(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private String snippet;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** The stand-in map draws no info window, so the title changes nothing. */
    public void setTitle(String title) {
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /** The stand-in map draws no markers, so the icon changes nothing. */
    public void setIcon(BitmapDescriptor icon) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public void showInfoWindow() {
        infoWindowShown = visible;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        owner.onMarkerRemoved(this);
    }
}
