package kz.garravan.ui.fragment;

import android.view.View;

/**
 * Clears the search text, removes everything drawn on the map and forgets the marker. The next map
 * tap then adds a new marker, and until then acceptLocation returns no coordinates.
 */
class ClearClickListener implements View.OnClickListener {
    final LocationPickerFragment fragment;

    ClearClickListener(LocationPickerFragment locationPickerFragment) {
        this.fragment = locationPickerFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.searchText.setText("");
        fragment.map.clear();
        fragment.marker = null;
    }
}
