package kz.garravan.ui.fragment;

/**
 * Listener used in place of the host activity; onMapLoaded ignores map-loaded events.
 */
class NoOpPickerCallbacks implements MapReadyListener {
    final LocationPickerFragment fragment;

    NoOpPickerCallbacks(LocationPickerFragment locationPickerFragment) {
        this.fragment = locationPickerFragment;
    }

    @Override
    public void onMapLoaded() {
        // Do nothing
    }
}
