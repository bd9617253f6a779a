/*
 * Implemented by the picker's host activity; it is called when the map finishes loading.
 */
package kz.garravan.ui.fragment;

public interface MapReadyListener {
    void onMapLoaded();
}
