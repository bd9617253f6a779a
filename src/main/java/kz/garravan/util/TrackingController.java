/*
 * Starts, stops and reports on the background TrackingService for a route or an event, keeping the
 * started id and start times in the default SharedPreferences. A start checks network
 * connectivity, launches the service with the id as an extra, and then records the state;
 * stopTracking stops the service and clears those keys. The getters for the started ids also ask
 * ActivityManager whether the service is running, so a stale id left in preferences reads as -1.
 * canStartTracking checks the network and the configured location provider, and sends the user to
 * settings when the provider is off.
 */
package kz.garravan.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import kz.garravan.R;
import kz.garravan.service.TrackingService;

public class TrackingController {

	/**
	 * Without a network connection nothing is started or saved; only a short toast is shown.
	 */
	public static void startRouteTracking(Context context, long routeId) {
		if (AppUtils.isNetworkConnected(context)) {
			Intent serviceIntent = new Intent(context, TrackingService.class);
			serviceIntent.putExtra("route_id", routeId);
			context.startService(serviceIntent);
			saveRouteStartState(context, routeId);
		} else {
			Toast.makeText(context, R.string.tracking_connection_error, Toast.LENGTH_SHORT).show();
		}
	}

	public static final boolean isTrackingServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.
				getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service, using Integer.MAX_VALUE as the limit, and matches by fully
		// qualified class name.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (TrackingService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isLocationProviderEnabled(Context context, String provider) {
		LocationManager locationManager = (LocationManager) context.getApplicationContext().
				getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(provider);
	}

	/**
	 * Returns -1 either when no route id is stored or when the service is not running; a saved id
	 * of 42 with the service stopped still yields -1.
	 */
	public static final long getStartedRouteId(Context context) {
		boolean isRunningService = isTrackingServiceRunning(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long startedRouteId = prefs.getLong("started_route_id", -1);
		return isRunningService ? startedRouteId : -1;
	}
	
	public static void startEventTracking(Context context, long eventId) {
		if (AppUtils.isNetworkConnected(context)) {
			Intent serviceIntent = new Intent(context, TrackingService.class);
			serviceIntent.putExtra("event_id", eventId);
			context.startService(serviceIntent);
			saveEventStartState(context, eventId);
		} else {
			Toast.makeText(context, R.string.tracking_connection_error, Toast.LENGTH_SHORT).show();
		}
	}

	public static final long getStartedEventId(Context context) {
		boolean isRunningService = isTrackingServiceRunning(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long startedEventId = prefs.getLong("started_event_id", -1);
		return isRunningService ? startedEventId : -1;
	}

	/**
	 * Both clocks are stored. elapsedRealtime counts from boot and ignores wall-clock changes, so
	 * durations should be measured against SystemClock.elapsedRealtime(), while
	 * started_time_millis keeps the wall-clock start. The two time keys are shared with
	 * saveEventStartState, so a later start of either kind overwrites them.
	 */
	public static void saveRouteStartState(Context context, long routeId) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putLong("started_route_id", routeId);
		editor.putLong("started_time", SystemClock.elapsedRealtime());
		editor.putLong("started_time_millis", System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Returns -1 when no start has been recorded.
	 */
	public static final long getStartedTime(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong("started_time", -1);
	}
	
	public static void saveEventStartState(Context context, long eventId) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putLong("started_event_id", eventId);
		editor.putLong("started_time", SystemClock.elapsedRealtime());
		editor.putLong("started_time_millis", System.currentTimeMillis());
		editor.commit();
	}

	public static final long getStartedTimeMillis(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong("started_time_millis", -1);
	}

	/**
	 * The service is stopped before the saved state is cleared, and both the route and the event
	 * keys are removed, whichever one was started.
	 */
	public static void stopTracking(Context context) {
		context.stopService(new Intent(context, TrackingService.class));
		clearStartedState(context);
	}

	public static void clearStartedState(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.remove("started_route_id");
		editor.remove("started_event_id");
		editor.remove("started_time");
		editor.remove("started_time_millis");
		editor.commit();
	}

	/**
	 * Reads the provider setting, defaulting to GPS. The network is checked first, and if it is
	 * down only a toast is shown. If the provider is off, the location settings screen opens and a
	 * hint toast appears for gps or network, but not for any other provider. Returns true only
	 * when both checks pass.
	 */
	public static boolean canStartTracking(Context context) {
		String provider = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).
				getString("tracking_provider", LocationManager.GPS_PROVIDER);
		boolean canStart = false;
		if (!AppUtils.isNetworkConnected(context)) {
			Toast.makeText(context, R.string.tracking_connection_error, Toast.LENGTH_SHORT).show();
		} else if (!isLocationProviderEnabled(context, provider)) {
			context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
				Toast.makeText(context, R.string.tracking_prepare_gps_settings, Toast.LENGTH_LONG).show();
			} else if (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
				Toast.makeText(context, R.string.tracking_prepare_network_settings, Toast.LENGTH_LONG).show();
			}
		} else {
			canStart = true;
		}
		return canStart;
	}
}
