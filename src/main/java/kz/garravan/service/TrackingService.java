/*
 * Runs location tracking as a foreground service for either a route or an event. onStartCommand
 * picks the mode and id from the intent extras. runTracking then takes a partial wake lock, posts
 * the ongoing notification, and subscribes to the chosen location provider with limits read from
 * the default preferences. Each fix reaches onLocationChanged, which starts a LocationUploadTask
 * that reads routeId, eventId, trackingType, repository and connectionErrorShown directly from
 * this service. onDestroy undoes the setup and broadcasts a stop action carrying the same id extra
 * as the start broadcast.
 */
package kz.garravan.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import kz.garravan.R;
import kz.garravan.TWApplication;
import kz.garravan.util.TrackingController;
import kz.garravan.util.AppUtils;
import kz.garravan.domain.remote.TrackingApi;
import kz.garravan.provider.RouteContract;
import kz.garravan.provider.EventsContract;
import kz.garravan.ui.activity.DummyActivity;
import kz.garravan.ui.activity.EventDetailActivity;
import kz.garravan.ui.activity.RouteDetailActivity;

/**
 * Forground сервис трекинга позиции.
 */

public class TrackingService extends Service implements LocationListener {
    final String TAG = TrackingService.class.getSimpleName();
    private LocationManager locationManager;
    private PowerManager.WakeLock wakeLock;
    protected android.os.Handler handler;
    private String provider;

    private TWApplication app;
    /**
     * Created in onCreate and cleared in onDestroy; every upload task calls it for its fix.
     */
    TrackingApi repository;
    long routeId;
    long eventId;
    /**
     * Holds MODE_ROUTE or MODE_EVENT once a start intent has carried an id extra. Before that it
     * stays 0, in which case no notification is posted and no id goes into the broadcasts.
     * LocationUploadTask compares against the same values 1 and 2.
     */
    int trackingType;

    private final int MODE_ROUTE = 1;
    private final int MODE_EVENT = 2;
    private final int MODE_OTHER = 3;

    private final int RETRY_DELAY_MS = 1000; // 1 sec

    private boolean providerEnabled = false;
    /**
     * Written by LocationUploadTask so the connection error notification appears at most once for
     * this service instance.
     */
    boolean connectionErrorShown = false;

    public TrackingService() {
        Log.d(TAG, "Created");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Create service");
        super.onCreate();
        // Location callbacks are delivered on this main-thread looper, so onLocationChanged starts
        // each upload task from the main thread.
        handler = new android.os.Handler(Looper.getMainLooper());
        app = (TWApplication) getApplicationContext();
        repository = new TrackingApi(getApplicationContext());
    }

    /**
     * With start true, posts the foreground notification for the current mode. Each mode uses its
     * own request code (102 for a route, 103 for an event), so the two content PendingIntents stay
     * distinct, and the detail screen opens with tracking_immediately set. With false, leaves the
     * foreground state and removes its notification.
     */
    private void updateForeground(boolean start){
        if (start){
            if (trackingType == MODE_ROUTE) {
                Intent showTaskIntent = new Intent(this, RouteDetailActivity.class);
                showTaskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                showTaskIntent.putExtra("route_id", routeId);
                showTaskIntent.putExtra("tracking_immediately", true);
                showRouteNotification(PendingIntent.getActivity(getApplicationContext(), 102, showTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            } else if (trackingType == MODE_EVENT) {
                Intent showTaskIntent = new Intent(this, EventDetailActivity.class);
                showTaskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                showTaskIntent.putExtra("event_id", eventId);
                showTaskIntent.putExtra("tracking_immediately", true);
                showEventNotification(PendingIntent.getActivity(getApplicationContext(), 103, showTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }else{
            removeForeground();
        }
    }

    protected void removeForeground(){
        stopForeground(true);
    }

    protected void showRouteNotification(PendingIntent showTaskPendingIntent) {
        String title = getString(R.string.tracking_title);

        long when = TrackingController.getStartedTimeMillis(getApplicationContext());

        // Both notifications use request code 0 for the stop PendingIntent, and
        // FLAG_CANCEL_CURRENT drops any earlier one so its extras are fresh.
        Intent stopServiceIntent = NotifHandleService.createTrackingStopIntent(TrackingService.this);
        PendingIntent stopService = PendingIntent.getService(getApplicationContext(),
                0,
                stopServiceIntent,
                PendingIntent.FLAG_CANCEL_CURRENT |
                        PendingIntent.FLAG_UPDATE_CURRENT);

        ContentResolver cr = getApplicationContext().getContentResolver();
        Cursor c = null;

        String startPoint = "";
        String endPoint = "";

        try {
            c = cr.query(RouteContract.buildRouteUri(String.valueOf(routeId)),
                    new String[] {
                            "start_point_name",
                            "start_point_mark",
                            "end_point_name",
                            "end_point_mark",
                    },
                    null, null, null);
            // When no route row is found, both points stay empty strings before abbreviation.
            if (c.moveToFirst()) {
                startPoint = c.getString(c.getColumnIndex("start_point_name"));
                endPoint = c.getString(c.getColumnIndex("end_point_name"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        startPoint = AppUtils.abbreviateAddress(startPoint);
        endPoint = AppUtils.abbreviateAddress(endPoint);

        // For example, start A and end B give the collapsed text "A - B". The expanded HTML view
        // puts the R.string.from and R.string.to labels in bold on separate lines.
        String text = startPoint + " - " + endPoint;

        String textShort = "<b>" + getString(R.string.from) + "</b>: " + startPoint + "<br/>";
        textShort = textShort + "<b>" + getString(R.string.to) + "</b>: " + endPoint + "<br/>";


        // Integer.MAX_VALUE is the ongoing notification id for both modes; showErrorNotification
        // uses Integer.MAX_VALUE - 2 so errors never replace it. The chronometer counts from
        // TrackingController's start time.
        startForeground(Integer.MAX_VALUE,
                new NotificationCompat.Builder(this)
                        .setContentIntent(showTaskPendingIntent)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_stat_tracking)
                        .setWhen(when)
                        .setUsesChronometer(true)
                        .setColor(this.getResources().getColor(R.color.garravan_color))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(textShort)))
                        .addAction(R.drawable.ic_action_stop_light, getString(R.string.tracking_stop),
                                stopService)
                        .build()
        );
    }

    protected void showEventNotification(PendingIntent showTaskPendingIntent) {
        String title = getString(R.string.tracking_title);
        // This is the default text, kept when no event row matches eventId.
        String text = getString(R.string.event);

        long when = TrackingController.getStartedTimeMillis(getApplicationContext());

        Intent stopServiceIntent = NotifHandleService.createTrackingStopIntent(TrackingService.this);
        PendingIntent stopService = PendingIntent.getService(getApplicationContext(),
                0,
                stopServiceIntent,
                PendingIntent.FLAG_CANCEL_CURRENT |
                        PendingIntent.FLAG_UPDATE_CURRENT);

        ContentResolver cr = getApplicationContext().getContentResolver();
        Cursor c = null;

        try {
            // Looks the title up with an event_id selection, not with an id-based URI as the route
            // query does.
            c = cr.query(EventsContract.CONTENT_URI,
                    new String[] {
                            "event_title"
                    },
                    "event_id=?",
                    new String[] {String.valueOf(eventId)},
                    null);
            if (c.moveToFirst()) {
                text = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }


        startForeground(Integer.MAX_VALUE,
                new NotificationCompat.Builder(this)
                        .setContentIntent(showTaskPendingIntent)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_stat_tracking)
                        .setWhen(when)
                        .setUsesChronometer(true)
                        .setColor(this.getResources().getColor(R.color.garravan_color))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .addAction(R.drawable.ic_action_stop_light, getString(R.string.tracking_stop),
                                stopService)
                        .build()
        );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // route_id is checked first, so an intent carrying both extras starts route tracking. With
        // neither extra, the previous mode and ids are kept; a present extra with no long value
        // reads as -1.
        if (intent.hasExtra("route_id")) {
            trackingType = MODE_ROUTE;
            routeId = intent.getLongExtra("route_id", -1);
        }
        else if (intent.hasExtra("event_id")) {
            trackingType = MODE_EVENT;
            eventId = intent.getLongExtra("event_id", -1);
        }

        Log.d(TAG, "onStartCommand routeId:" + routeId + " eventId:" + eventId);

        // Every start command reruns the whole setup. acquireWakeLock first releases any lock
        // still held, so locks do not pile up.
        runTracking();

        // START_NOT_STICKY means the system does not recreate the service after killing it, so
        // tracking resumes only on a new start intent.
        return START_NOT_STICKY;
    }

    private void runTracking(){
        Log.d(TAG, "runTracking");
        try{
            acquireWakeLock();
            updateForeground(true);
            // Starting tracking
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            SharedPreferences prefs = app.getDefaultPreferences();
            // The provider name defaults to gps. If the stored provider is disabled, the service
            // stops itself instead of waiting for the provider.
            provider = prefs.getString("tracking_provider", "gps");
            this.providerEnabled = locationManager.isProviderEnabled(provider);
            Log.d(TAG, "mProvider = " + provider + " enabled " + providerEnabled);

            String distanceS = prefs.getString("tracking_min_distance", "10");
            Log.d(TAG, "distance = " + distanceS);
            float mindistance = 10;
            // Only non-empty, digits-only strings are used, so "25" gives 25 m while "7.5" or "-1"
            // falls back to 10.
            if (!TextUtils.isEmpty(distanceS) && TextUtils.isDigitsOnly(distanceS))
                mindistance = new Float(distanceS);

            String mintimeS = prefs.getString("tracking_min_time", "30");
            // The preference is in seconds: the default "30" gives 30 * 1000 = 30000 ms, and "45"
            // gives 45000 ms.
            long mintime = 30 * 1000;
            if (!TextUtils.isEmpty(mintimeS) && TextUtils.isDigitsOnly(mintimeS))
                mintime = 1000 * new Long(mintimeS);

            Log.d(TAG, "mintime = " + mintime);

            if (this.providerEnabled) {
                // TODO: choose network provider ?
                Log.d(TAG, "Provider Is Enabled and setted");
                locationManager.requestLocationUpdates(provider, mintime, mindistance, this, handler.getLooper());
                // The started broadcast carries route_id or event_id according to the mode, the
                // same extra onDestroy puts on the stop broadcast.
                Intent intent = new Intent("kz.garravan.ACTION_TRACKING_STARTED");
                if (trackingType == MODE_ROUTE)
                    intent.putExtra("route_id", routeId);
                else if (trackingType == MODE_EVENT)
                    intent.putExtra("event_id", eventId);
                sendBroadcast(intent);

            } else {
                Log.d(TAG, "Service stopped");
                stopSelf();
            }
        } catch (Exception exception){
            Log.i(TAG, "fail to create location listners, ignore", exception);
            Toast.makeText(this, "Не удалось создать location listners", Toast.LENGTH_SHORT).show();
            exception.printStackTrace();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Teardown runs in this order: drop the notification, broadcast the stop with the current
        // id, release the wake lock, then unsubscribe from location updates.
        updateForeground(false);
        Intent intent = new Intent("kz.garravan.ACTION_TRACKING_STOPED");
        if (trackingType == MODE_ROUTE)
            intent.putExtra("route_id", routeId);
        else if (trackingType == MODE_EVENT)
            intent.putExtra("event_id", eventId);
        sendBroadcast(intent);
        releaseWakeLock();
        stopLocationUpdates();

        repository = null;
    }

    @TargetApi(14)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "onTaskRemoved");
        Intent relaunchIntent = new Intent(this, DummyActivity.class);
        relaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(relaunchIntent);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location changed : " + location.getLatitude() + " : " + location.getLongitude());
        // A fresh task is created for each fix, because an AsyncTask instance can run only once.
        new LocationUploadTask(this).execute(location);
    }


    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "Provider " + provider + " disable");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "Provider " + provider + " enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "Provider " + provider + " status changed to " + status);
    }

    /**
     * Clears the field only when the lock is held, so an unheld lock keeps its reference until the
     * next acquire replaces it.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void acquireWakeLock() {
        releaseWakeLock();
        PowerManager manager = (PowerManager) getApplicationContext()
                                        .getSystemService(getApplicationContext().POWER_SERVICE);

        // A partial lock keeps the CPU running while the screen is off; its tag is the class name.
        wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.acquire();
    }

    private void stopLocationUpdates() {
        // locationManager is null when runTracking never reached the LocationManager lookup, for
        // example when the wake lock or notification step threw.
        if (locationManager == null) {
            Log.e(TAG, "locationManager is null.");
        } else {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Показ ошибки на устройстве в Notification Area.
     * @param context
     * @param text текст ошибки.
     */
    static void showErrorNotification(Context context, String text) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        String title = context.getString(R.string.app_name);
        String message = text;

        // Error notifications play the default sound and vibration; they are titled with the app
        // name and carry only the given text.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setWhen(System.currentTimeMillis())
                .setCategory("err")
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setColor(context.getResources().getColor(R.color.garravan_color));

        // With a fixed id, each new error replaces the previous one instead of stacking, and the
        // id differs from the foreground id Integer.MAX_VALUE.
        notificationManager.notify(Integer.MAX_VALUE - 2, nb.build());
    }
}
