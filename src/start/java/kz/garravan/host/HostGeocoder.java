package kz.garravan.host;

import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoding service, which this host does not have: a place-name lookup fails at
 * once with "Service not Available", as on an Android device without one, instead of waiting for
 * an answer that never comes (the app's own geocoder is the server's URL; the system one only
 * centres the location picker on the member's region).
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
            Geocoder.GeocodeListener listener) {
        listener.onError("Service not Available");
    }
}
