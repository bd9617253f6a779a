/*
 * Click handler for the accept action view; it forwards every click to the picker fragment's
 * acceptLocation, which returns the chosen location.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class AcceptClickListener implements View.OnClickListener {
    final LocationPickerFragment fragment;

    AcceptClickListener(LocationPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.acceptLocation();
    }
}
