/*
 * Uploads one location fix off the main thread for TrackingService. It reads the service's
 * trackingType, routeId, eventId and repository to choose between inserting a route point and
 * sending an event location. doInBackground runs the retry loop in sendLocation. onPostExecute
 * then passes the result to handleResult on the main thread, which may post an error notification,
 * flag the service or stop it. authFailed carries the outcome from the background phase to the
 * main-thread phase.
 */
package kz.garravan.service;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import kz.garravan.R;
import kz.garravan.domain.model.TrackingEventLocation;
import kz.garravan.domain.model.TrackingRouteLocation;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

class LocationUploadTask extends AsyncTask<Location, Void, Boolean> {

    final TrackingService service;
    private boolean authFailed = false;

    LocationUploadTask(TrackingService service) {
        this.service = service;
    }

    /**
     * Makes at most three attempts (numRetries 1, 2, 3), sleeping one second after each generic
     * failure. An HTTP client error ends the loop at once with false, and a 401 also sets
     * authFailed. A trackingType other than 1 or 2 sends nothing yet still returns true.
     */
    private Boolean sendLocation(Location... location) {
        int numRetries = 1;
        int currentDelay = 1000;

        // Retry
        while (numRetries <= 3) {
            try {
                // TODO: improve copy & paste
                Location loc = location[0];
                if (service.trackingType == 1){
                    service.repository.insertTrackingLocation(
                            new TrackingRouteLocation(
                                    service.routeId, loc.getLatitude(), loc.getLongitude()));
                }
                else if (service.trackingType == 2){
                    service.repository.sendTrackingEvent(
                            new TrackingEventLocation(
                                    service.eventId, loc.getLatitude(), loc.getLongitude()));
                }
                return true;
            } catch (HttpClientErrorException httpClientError) {
                Log.d(service.TAG, "HTTP Response Exception: " + httpClientError.getStatusCode());
                httpClientError.printStackTrace();

                if (httpClientError.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    authFailed = true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException interruptedException) {
                    // Restores the interrupt flag so callers can still see it; the retry loop
                    // continues regardless.
                    Thread.currentThread().interrupt();
                }
                currentDelay *= 2;
                numRetries++;
            }
        }

        return false;
    }

    @Override
    protected Boolean doInBackground(Location... location) {
        boolean result = sendLocation(location);

        return result;
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);

        // An auth failure takes precedence over the connection error, and the tracking service is
        // stopped.
        if (authFailed) {
            TrackingService.showErrorNotification(service.getApplicationContext(),
                    service.getString(R.string.tracking_auth_error));
            service.stopSelf();
            return;
        }

        // Show error notification
        if ((!result) & (!service.connectionErrorShown)) {
            TrackingService.showErrorNotification(service.getApplicationContext(),
                    service.getString(R.string.tracking_connection_error));
            service.connectionErrorShown = true;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }
}
