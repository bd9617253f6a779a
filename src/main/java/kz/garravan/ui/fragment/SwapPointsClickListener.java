/*
 * Swaps route points A and B in the edit form: the markers, the place-name views and the mark
 * fields. With only one marker, that marker is moved to the other slot and given that slot's title
 * and icon. With both markers, each keeps its role and icon while their positions and snippets are
 * exchanged.
 */
package kz.garravan.ui.fragment;

import android.text.Editable;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import kz.garravan.R;

class SwapPointsClickListener implements View.OnClickListener {
    final RouteEditMapFragment fragment;

    SwapPointsClickListener(RouteEditMapFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        // With neither marker set, only the texts below are swapped.
        if(fragment.pointAMarker != null || fragment.pointBMarker != null) {
            if(fragment.pointAMarker != null && fragment.pointBMarker == null) {
                fragment.pointBMarker = fragment.pointAMarker;
                fragment.pointBMarker.setTitle(fragment.getString(R.string.point_b));
                fragment.pointBMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_b_red));
                fragment.pointAMarker = null;
            } else if(fragment.pointAMarker == null && fragment.pointBMarker != null) {
                fragment.pointAMarker = fragment.pointBMarker;
                fragment.pointAMarker.setTitle(fragment.getString(R.string.point_a));
                fragment.pointAMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_a_red));
                fragment.pointBMarker = null;
            } else {
                // Example: A at X with snippet "North" and B at Y with snippet "South" become A at
                // Y with "South" and B at X with "North"; titles and icons do not change.
                LatLng point = fragment.pointAMarker.getPosition();
                String pointRegion = fragment.pointAMarker.getSnippet();

                fragment.pointAMarker.setPosition(fragment.pointBMarker.getPosition());
                fragment.pointAMarker.setSnippet(fragment.pointBMarker.getSnippet());
                fragment.pointBMarker.setPosition(point);
                fragment.pointBMarker.setSnippet(pointRegion);
            }
        }

        // The texts are swapped whether or not any marker exists, holding A's value before it is
        // overwritten.
        CharSequence point = fragment.pointAView.getText();
        fragment.pointAView.setText(fragment.pointBView.getText());
        fragment.pointBView.setText(point);

        Editable pointAMark = fragment.pointAMarkEdit.getText();
        fragment.pointAMarkEdit.setText(fragment.pointBMarkEdit.getText());
        fragment.pointBMarkEdit.setText(pointAMark);
    }
}
