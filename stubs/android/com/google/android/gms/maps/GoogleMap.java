// Stand-in for the Google Play services GoogleMap, written for this app: Play services and its map
// renderer cannot be had here. It draws no tiles. It keeps the markers, the camera position and
// the listeners; camera moves are applied at once and reported on the main thread; the
// my-location layer takes positions from android.location.LocationManager; a tap on the map view
// (see SupportMapFragment) becomes a map click, a marker's info window, or an info window click.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Owner {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    /** Largest latitude Web Mercator shows. */
    private static final double MAX_LAT = 85.05112878d;
    /** How close, in dp, a tap must be to a marker to hit it. */
    private static final float TOUCH_DP = 24f;
    private static final String TAG = "GoogleMap";

    private final SupportMapFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0d, 0d), MIN_ZOOM);

    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;

    /** The camera change not yet reported, and the callback of that move. */
    private Runnable pendingCameraChange;
    private CancelableCallback pendingCallback;

    private boolean myLocationEnabled;
    private boolean locationStarted;
    private Location myLocation;
    private LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setMyLocation(location);
        }
    };

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /**
     * The camera takes the new position at once. A move still unreported is cancelled (its
     * callback gets onCancel); the new one reports on the main thread: the callback's onFinish,
     * then the camera change listener.
     */
    private void changeCamera(CameraUpdate update, CancelableCallback callback) {
        CancelableCallback cancelled = null;
        if (pendingCameraChange != null) {
            handler.removeCallbacks(pendingCameraChange);
            cancelled = pendingCallback;
        }
        View view = fragment.getView();
        float density = resources().getDisplayMetrics().density;
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : resources().getDisplayMetrics().widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : resources().getDisplayMetrics().heightPixels;
        cameraPosition = update.apply(cameraPosition, width, height, density);
        pendingCallback = callback;
        pendingCameraChange = new Runnable() {
            @Override
            public void run() {
                CancelableCallback finished = pendingCallback;
                pendingCameraChange = null;
                pendingCallback = null;
                if (finished != null) {
                    finished.onFinish();
                }
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(cameraPosition);
                }
            }
        };
        handler.post(pendingCameraChange);
        if (cancelled != null) {
            cancelled.onCancel();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The callback runs once the map view has been laid out (at once if it already was). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyLoaded();
                }
            });
        }
    }

    /** Called by SupportMapFragment after the first layout of the map view. */
    void onViewLaidOut() {
        if (!loaded) {
            loaded = true;
            notifyLoaded();
        }
    }

    private void notifyLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    // ---- my-location layer ----

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            if (fragment.isResumed()) {
                startLocation();
            }
        } else {
            stopLocation();
            myLocation = null;
        }
    }

    /** The last position of the my-location layer, or null while none is known or it is off. */
    public Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    /**
     * Starts location updates from every enabled provider; the newest last known position is
     * taken at once.
     */
    void startLocation() {
        Context context = fragment.getActivity();
        if (!myLocationEnabled || locationStarted || context == null) {
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
                locationManager.requestLocationUpdates(provider, 1000L, 0f, locationListener, Looper.getMainLooper());
            }
            locationStarted = true;
            if (newest != null) {
                final Location location = newest;
                myLocation = location;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myLocation == location) {
                            setMyLocation(location);
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            // Without the location permission the layer shows no position.
            Log.w(TAG, "my-location layer: " + e.getMessage());
        }
    }

    void stopLocation() {
        if (locationStarted) {
            locationManager.removeUpdates(locationListener);
            locationStarted = false;
        }
    }

    private void setMyLocation(Location location) {
        myLocation = location;
        if (myLocationEnabled && myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    // ---- taps on the map view ----

    /**
     * A tap at (x, y) pixels in the map view: on a marker whose info window is shown it is an
     * info window click; on another marker it shows that marker's info window; elsewhere it
     * closes info windows and is a map click at that point.
     */
    void onTap(View view, float x, float y) {
        float density = resources().getDisplayMetrics().density;
        float touch = TOUCH_DP * density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            double[] point = toScreen(marker.getPosition(), view, density);
            if (Math.hypot(point[0] - x, point[1] - y) <= touch) {
                if (marker.isInfoWindowShown()) {
                    if (infoWindowClickListener != null) {
                        infoWindowClickListener.onInfoWindowClick(marker);
                    }
                } else {
                    hideInfoWindows();
                    marker.showInfoWindow();
                }
                return;
            }
        }
        hideInfoWindows();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y, view, density));
        }
    }

    private void hideInfoWindows() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
    }

    /** Web Mercator y of a latitude: 0 at the top of the world, 1 at the bottom. */
    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude)));
        return 0.5d - Math.log(Math.tan(Math.PI / 4d + lat / 2d)) / (2d * Math.PI);
    }

    private double worldSize(float density) {
        return CameraUpdate.WORLD_DP * Math.pow(2d, cameraPosition.zoom) * density;
    }

    private double[] toScreen(LatLng point, View view, float density) {
        double world = worldSize(density);
        LatLng target = cameraPosition.target;
        double dx = (point.longitude - target.longitude) / 360d;
        dx = dx - Math.floor(dx + 0.5d);
        double dy = mercatorY(point.latitude) - mercatorY(target.latitude);
        return new double[]{view.getWidth() / 2d + dx * world, view.getHeight() / 2d + dy * world};
    }

    private LatLng fromScreen(float x, float y, View view, float density) {
        double world = worldSize(density);
        LatLng target = cameraPosition.target;
        double lng = target.longitude + (x - view.getWidth() / 2d) / world * 360d;
        double my = mercatorY(target.latitude) + (y - view.getHeight() / 2d) / world;
        my = Math.max(0d, Math.min(1d, my));
        double lat = Math.toDegrees(2d * Math.atan(Math.exp((0.5d - my) * 2d * Math.PI)) - Math.PI / 2d);
        return new LatLng(lat, lng);
    }

    private Resources resources() {
        return fragment.getActivity() != null ? fragment.getResources() : Resources.getSystem();
    }
}
