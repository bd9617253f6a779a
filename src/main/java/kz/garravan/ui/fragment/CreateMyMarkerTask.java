/*
 * Builds the current user's own map marker. The background step reads the user's photo_3 value
 * from the profiles content provider and loads that image through Picasso as a small circular
 * bitmap. The UI-thread step puts the bitmap into the l_avatar_small layout, renders it with the
 * fragment's icon generator and adds a marker at the map's my-location point. The marker is stored
 * in mCompanionMarkerMap under mMyUserId. The fragment's mCreateMyMarkerTask field is cleared when
 * the task ends, whether or not a marker was made.
 */
package kz.garravan.ui.fragment;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import kz.garravan.R;
import kz.garravan.provider.ProfilesContract;
import kz.garravan.util.CircleTransform;

class CreateMyMarkerTask extends AsyncTask<Void, Void, Bitmap> {
    final BaseTrackingFragment fragment;

    CreateMyMarkerTask(BaseTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("LongLogTag")
    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap avatar = null;
        Cursor cursor = null;
        try {
            // Only the first row is read, and the projection asks for the single photo_3 column.
            cursor = fragment.getContext().getContentResolver().query(
                    ProfilesContract.profileUriForUser(fragment.mMyUserId),
                    new String[]{"photo_3"},
                    null,
                    null,
                    null
            );
            if (cursor.moveToFirst()) {
                String photoFile = cursor.getString(0);
                // The stored value is appended to the base_uri string resource to form the full
                // image address.
                String photoUri = fragment.getString(R.string.base_uri) + photoFile;
                // load the avatar synchronously as a small circular bitmap
                avatar = Picasso.with(fragment.getTWApplication())
                        .load(photoUri)
                        .transform(new CircleTransform())
                        .resizeDimen(R.dimen.avatar_small_size, R.dimen.avatar_small_size)
                        .get();
            }
        } catch (IOException e) {
            // An IOException from the Picasso load is logged and leaves avatar null, so
            // onPostExecute adds no marker.
            Log.e(BaseTrackingFragment.TAG, e.getMessage());
        } finally {
            // Closed in finally so the cursor is released after both a successful and a failed
            // load.
            if (cursor != null)
                cursor.close();
        }
        return avatar;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        Location myLocation = fragment.mMap.getMyLocation();

        // No marker is added if the avatar could not be loaded or the map has no current location
        // fix.
        if (bitmap != null && myLocation != null) {
            LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
            View markerView = inflater.inflate(R.layout.l_avatar_small, null);
            ImageView imageView = (ImageView) markerView.findViewById(R.id.image);
            imageView.setImageBitmap(bitmap);

            fragment.mIconGenerator.setContentView(markerView);
            Bitmap icon = fragment.mIconGenerator.makeIcon();
            LatLng markerPos = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            Marker myMarker = fragment.mMap.addMarker(new MarkerOptions()
                            .position(markerPos)
                            .title(fragment.getString(R.string.tracking_you))
                            .icon(BitmapDescriptorFactory.fromBitmap(icon))
            );
            // Kept in the same map as companion markers, keyed by this user's own id.
            fragment.mCompanionMarkerMap.put(fragment.mMyUserId, myMarker);

            icon.recycle();
        }
        // Cleared on every outcome, including when no marker was added.
        fragment.mCreateMyMarkerTask = null;
    }

    protected void onPreExecute() {
        super.onPreExecute(); // UI thread
        Log.d(BaseTrackingFragment.TAG, "CreateMyMarkerTask");
    }
}
