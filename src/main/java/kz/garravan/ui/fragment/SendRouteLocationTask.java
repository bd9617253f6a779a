/*
 * Sends one device location for the fragment's route to the tracking server on a background
 * thread, then reports the outcome on the main thread. doInBackground builds a
 * TrackingRouteLocation from the location's latitude and longitude plus the route id. It returns
 * true only if the insert call completes without throwing.
 */
package kz.garravan.ui.fragment;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import kz.garravan.R;
import kz.garravan.domain.model.TrackingRouteLocation;
import kz.garravan.domain.remote.TrackingApi;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

class SendRouteLocationTask extends AsyncTask<Void, Void, Boolean> {

    final RouteMapFragment fragment;
    final Location location;

    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    boolean unauthorized = false;

    SendRouteLocationTask(RouteMapFragment fragment, Location location) {
        this.fragment = fragment;
        this.location = location;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        TrackingApi service = new TrackingApi(fragment.getContext());

        TrackingRouteLocation routeLocation = new TrackingRouteLocation();
        routeLocation.setLat(location.getLatitude());
        routeLocation.setLng(location.getLongitude());
        routeLocation.setRouteId(fragment.routeId);

        try {
            service.insertTrackingLocation(routeLocation);
            return true;
        } catch (HttpClientErrorException e) {
            // Only a 401 status marks the task as unauthorized; other client errors and any other
            // exception end in a plain failure.
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                unauthorized = true;
            }
            Log.e(RouteMapFragment.TAG, "sendMyLocation", e);
        } catch (Exception e) {
            Log.e(RouteMapFragment.TAG, "sendMyLocation", e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onSendResult(success);
    }

    protected void onSendResult(Boolean result) {
        // Unauthorized is checked first, so a 401 notifies the host instead of showing the load
        // error; success shows a short toast.
        if (unauthorized) {
            fragment.notifyHostUnauthorized();
        } else if (!result) {
            fragment.showLoadError();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.tracking_send_location_success, Toast.LENGTH_SHORT).show();
        }
    }

}
