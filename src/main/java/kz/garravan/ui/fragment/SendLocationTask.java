/*
 * Sends one location fix for the map fragment's event to the server and reports the outcome on
 * screen. doInBackground builds a TrackingEventLocation from the fix and the event id and passes
 * it to TrackingApi. onPostExecute then hands the Boolean result to onSendResult on the main
 * thread. The unauthorized field carries an HTTP 401 response from the background call to that
 * final step.
 */
package kz.garravan.ui.fragment;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import kz.garravan.R;
import kz.garravan.domain.model.TrackingEventLocation;
import kz.garravan.domain.remote.TrackingApi;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

class SendLocationTask extends AsyncTask {
    final EventMapFragment fragment;
    boolean unauthorized;
    final Location location;

    SendLocationTask(EventMapFragment eventMapFragment, Location location) {
        super();
        this.unauthorized = false;
        this.fragment = eventMapFragment;
        this.location = location;
    }

    protected Boolean sendMyLocation(Void... voids) {
        // Stays false unless sendTrackingEvent returns without throwing.
        Boolean sendResult = false;
        TrackingApi trackingApi = new TrackingApi(fragment.getContext());
        TrackingEventLocation location = new TrackingEventLocation();

        location.setLat(this.location.getLatitude());
        location.setLng(this.location.getLongitude());
        location.setEventId(fragment.event.getEventId());

        try {
            trackingApi.sendTrackingEvent(location);
            sendResult = true;
        } catch (HttpClientErrorException e) {
            // Only HTTP 401 sets the flag. Other client errors, and any other exception, are
            // logged and leave the result false.
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                unauthorized = true;
            }
            Log.e(EventMapFragment.TAG, "sendMyLocation", e);
        } catch (Exception e) {
            Log.e(EventMapFragment.TAG, "sendMyLocation", e);
        }
        return sendResult;
    }

    protected void onSendResult(Boolean aBoolean) {
        // Unauthorized takes precedence over the generic failure path.
        if (unauthorized) {
            fragment.notifyHostUnauthorized();
        } else if (!aBoolean) {
            fragment.showLoadError();
        } else if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.tracking_send_location_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Runs off the main thread; the execute arguments are not used.
        return sendMyLocation();
    }

    @Override
    protected void onPostExecute(Object o) {
        onSendResult((Boolean)o);
    }
}
