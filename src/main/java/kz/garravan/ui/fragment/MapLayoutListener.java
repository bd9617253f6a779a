/*
 * One-shot layout listener that sets the picker's initial map view once the map fragment's view
 * has been laid out. With a preset point, it centers there at zoom 15, adds the marker and
 * rebuilds the options menu. Otherwise it starts RegionGeocodeTask to center on the user's region.
 */
package kz.garravan.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LocationPickerFragment fragment;
    final View rootView;

    MapLayoutListener(LocationPickerFragment locationPickerFragment, View rootView) {
        this.fragment = locationPickerFragment;
        this.rootView = rootView;
    }

    @SuppressLint("NewApi")
    // We check which build version we are using.
    @Override
    public void onGlobalLayout() {
        // The listener removes itself first so it runs only once; the removal method was renamed
        // in API 16, which is why the version is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rootView.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
        } else {
            rootView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
        }
        if (fragment.selectedLatLng != null) {
            fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    fragment.selectedLatLng, 15));
            fragment.marker = fragment.map.addMarker(
                    new MarkerOptions().position(fragment.selectedLatLng)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            // Rebuilds the options menu once the preset marker exists.
            fragment.getActivity().supportInvalidateOptionsMenu();
        } else {
            new RegionGeocodeTask(this).execute();
        }
    }
}
