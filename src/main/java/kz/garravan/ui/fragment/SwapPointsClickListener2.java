/*
 * Swaps the start and end points of the search form, moving names and coordinates together so each
 * name stays with its location.
 */
package kz.garravan.ui.fragment;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

class SwapPointsClickListener2 implements View.OnClickListener {
    final SearchFormFragment fragment;

    SwapPointsClickListener2(SearchFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The start text is copied to a String before it is overwritten; null locations are
        // swapped like any other value.
        String tmp = fragment.pointA.getText().toString();
        fragment.pointA.setText(fragment.pointB.getText());
        fragment.pointB.setText(tmp);
        LatLng tmpLocation = fragment.pointALocation;
        fragment.pointALocation = fragment.pointBLocation;
        fragment.pointBLocation = tmpLocation;
    }
}
