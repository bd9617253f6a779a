/*
 * Centers the picker map on the user's home region when no starting point was given. In the
 * background it waits one second, then reads region_name from the current user's profile row. It
 * geocodes that name with the platform Geocoder, falling back to a fixed city name, and returns
 * the first hit's coordinates. On the main thread it ends the progress state and moves the camera
 * at zoom 15; no marker is added.
 */
package kz.garravan.ui.fragment;

import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kz.garravan.account.AccountHelper;
import kz.garravan.provider.ProfilesContract;

class RegionGeocodeTask extends AsyncTask<Void, Void, LatLng> {
    final MapLayoutListener outer;

    RegionGeocodeTask(MapLayoutListener outer) {
        this.outer = outer;
    }

    protected LatLng findRegionLatLng(Void... params) {
        LatLng currentPoint = null;
        Geocoder geocoder;
        List<Address> addresses;
        try {
            TimeUnit.SECONDS.sleep(1);
            // Skips the work if the fragment has lost its activity during the wait; the result is
            // then null.
            if (outer.fragment.getActivity() != null) {
                Cursor cursor = outer.fragment.getActivity().getContentResolver().query(
                        ProfilesContract.profileUriForUser(AccountHelper.getUserId(outer.fragment.getActivity())),
                        new String[]{"region_name"}, null, null, null);
                String regionName = null;
                // An empty cursor leaves regionName null; a null or empty name makes the geocoder
                // use the fallback name.
                if (cursor.moveToFirst()) {
                    regionName = cursor.getString(0);
                }
                cursor.close();
                geocoder = new Geocoder(outer.fragment.getActivity(), Locale.getDefault());
                // Asks the geocoder for at most one match.
                addresses = geocoder.getFromLocationName((!TextUtils.isEmpty(regionName)) ? regionName : "Алматы", 1); // get the found Address Objects
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    currentPoint = new LatLng(address.getLatitude(), address.getLongitude());
                }
            }
        } catch (IOException ex) {
            Log.e(LocationPickerFragment.TAG, "performFiltering", ex);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Null after an I/O error, an interruption, no match or a missing activity;
        // onLocationFound then leaves the camera where it is.
        return currentPoint;
    }

    protected void onLocationFound(LatLng currentPoint) {
        // Clears the progress view that onPreExecute set.
        outer.fragment.setRefreshing(false);
        Log.d(LocationPickerFragment.TAG, "Current point :" + currentPoint);
        if (currentPoint != null) {
            outer.fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    currentPoint, 15));
        }
    }

    @Override
    protected LatLng doInBackground(Void... params) {
        return findRegionLatLng(params);
    }

    @Override
    protected void onPostExecute(LatLng currentPoint) {
        onLocationFound(currentPoint);
    }

    @Override
    protected void onPreExecute() {
        outer.fragment.setRefreshing(true);
    }
}
