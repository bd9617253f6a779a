/*
 * Posts the app's notifications for event reminders, event invites, chat messages, requests on
 * routes, new routes and event tracking, and keeps a registration ID in private preferences tied
 * to the app version. Each show method fills a NotificationCompat builder, attaches PendingIntents
 * that open an activity or start a service, and posts through NotificationManager. Reminders,
 * requests, routes and tracking take fresh ids from a shared counter, so they stay separate.
 * Invites and messages each reuse one fixed id, so a new one replaces the old. Sound and vibration
 * follow the same two user preferences throughout.
 */
package kz.garravan.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

import kz.garravan.R;
import kz.garravan.domain.model.Dialog;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventInvite;
import kz.garravan.domain.model.Message;
import kz.garravan.domain.model.Request;
import kz.garravan.domain.model.Route;
import kz.garravan.service.NotifHandleService;
import kz.garravan.service.SyncRestService;
import kz.garravan.ui.activity.CompanionsActivity;
import kz.garravan.ui.activity.EventDetailActivity;
import kz.garravan.ui.activity.EventsActivity;
import kz.garravan.ui.activity.MessagesActivity;
import kz.garravan.ui.activity.RouteDetailActivity;

/**
 * Builds and shows the app's notifications and stores the registration ID.
 */
public final class NotificationHelper {

    /**
     * TAG is both the log tag and the name of the preferences file holding the registration ID, so
     * renaming the class moves that file.
     */
    protected static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Static counter: incrementAndGet hands out 1, 2, 3 and so on, distinct across threads, and
     * starts again from 1 when the process restarts.
     */
    private static final AtomicInteger notificationIdCounter = new AtomicInteger();


    /**
     * Plays the default notification sound and vibrates for 500 ms, each only when its preference
     * is on. Both preferences count as on until the user sets them. Failures in getting or playing
     * the ringtone are ignored, so a missing ringtone does not stop the vibration.
     */
    public static void playSoundAndVibrate(Context context) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (sharedPref.getBoolean("notification_sound", true)) {
            // play sound
            try {
                RingtoneManager.getRingtone(context, uri).play();
            } catch (Exception e) {
            }
        }
        // The vibrate duration is in milliseconds, and the call needs the VIBRATE permission, or
        // it throws a SecurityException.
        if (sharedPref.getBoolean("notification_vibrate", true)) {
            // vibrate device
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
        }
    }

    /**
     * Removes the notification posted with this id. Reminder and tracking notifications put their
     * id in the notification_id extra, which is the value this takes.
     */
    public static void cancelNotification(Context context, int notifId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifId);
    }

    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's Context.
     * @param regId   registration ID
     */
    public static void storeRegistrationId(Context context, String regId) {

        Log.d(TAG, "storeRegistrationId");

        final SharedPreferences prefs = context.getSharedPreferences(
                TAG, Context.MODE_PRIVATE);
        // getRegistrationId later compares against the version stored here; commit writes
        // synchronously before returning.
        int appVersion = PermissionUtils.getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("REGISTRATION_ID", regId);
        editor.putInt("APP_VERSION", appVersion);
        editor.commit();
    }

    /**
     * Remove the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's Context.
     * @param regId   registration ID
     */
    public static void removeRegistrationId(Context context, String regId) {

        Log.d(TAG, "removeRegistrationId");

        final SharedPreferences prefs = context.getSharedPreferences(
                TAG, Context.MODE_PRIVATE);
        PermissionUtils.getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Both keys are removed together, so getRegistrationId returns an empty string afterwards.
        editor.remove("REGISTRATION_ID");
        editor.remove("APP_VERSION");
        editor.commit();
    }


    /**
     * Gets the current registration ID for application, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID or it was stored by another app version.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                TAG, Context.MODE_PRIVATE);
        String registrationId = prefs.getString("REGISTRATION_ID", "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt("APP_VERSION", Integer.MIN_VALUE);
        int currentVersion = PermissionUtils.getAppVersion(context);
        // A missing APP_VERSION reads as Integer.MIN_VALUE and so counts as a mismatch. With
        // version 3 stored and 4 current, this returns "" and the caller sees no registration.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }


    /**
     * Posts a high-priority, alarm-category reminder that opens EventDetailActivity for the event.
     * The event's date-time must be non-null.
     */
    public static void showEventReminder(Context context, Event event) {
        // A fresh id per reminder keeps several reminders on screen at once.
        int notifId = notificationIdCounter.incrementAndGet();
        Log.d(TAG, "generateEventRemindNotification " + notifId);

        Intent notificationIntent = new Intent(context, EventDetailActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing EventDetailActivity, finishing the
        // activities above it, and hands it the new extras through onNewIntent instead of creating
        // a second copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
        );
        notificationIntent.putExtra("event_id", event.getEventId());
        notificationIntent.putExtra("notification_id", notifId);


        // Using notifId as the request code gives each reminder its own PendingIntent. With one
        // shared code, FLAG_UPDATE_CURRENT would overwrite the event_id of older reminders.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String timeToDisplay;
        // Events today show only the clock time, such as "14:05", in the default time zone. Other
        // days go through AppUtils.formatDateTime.
        if (DateUtils.isToday(event.getDatetime().getTime())) {
            timeToDisplay = (new SimpleDateFormat("HH:mm")).format(event.getDatetime());
        } else
            timeToDisplay = AppUtils.formatDateTime(event.getDatetime(), context);

        // The collapsed line reads time, then place, for example "14:05, " followed by the point
        // name.
        String contentText = timeToDisplay + ", " + event.getPointName();


        // The collapsed view shows time and place on one line. The expanded InboxStyle view shows
        // time, place and description on separate lines under the title.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_notification_event_available)
                        .setColor(context.getResources().getColor(R.color.garravan_color))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setTicker(event.getTitle())
                        .setContentTitle(event.getTitle())
                        .setContentText(contentText)
                        .setDefaults(getNotificationDefaults(context))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_ALARM)
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.InboxStyle()
                                .setBigContentTitle(event.getTitle())
                                .addLine(timeToDisplay)
                                .addLine(event.getPointName())
                                .addLine(event.getDescription())
                                .setSummaryText(context.getText(R.string.app_name))
                        )
                ;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifId, mBuilder.build());
    }


    /**
     * Posts an invitation with Join and Reject buttons that send the answer through
     * SyncRestService; tapping the body opens EventsActivity with navigation_index 1.
     */
    public static void showInviteNotification(Context context, EventInvite invite) {
        // Because the id is fixed, a newer invite replaces the one shown. The same id is also
        // passed into both button intents.
        int notifId = 0x7ffffffc;
        Log.d(TAG, "generateInviteNotification notifId=" + notifId);

        Event event = invite.getEvent();

        // Request codes 105 and 106 are fixed, so with FLAG_UPDATE_CURRENT each new invite
        // overwrites the extras of the same two PendingIntents. This matches the single fixed
        // notification, whose buttons carry the latest invite's ids.
        PendingIntent btnYesPendingIntent = PendingIntent.getService(context, 105,
                SyncRestService.inviteStateIntent(context, notifId, invite.getInviteId(), invite.getEventId(), "OK"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent btnNoPendingIntent = PendingIntent.getService(context, 106,
                SyncRestService.inviteStateIntent(context, notifId, invite.getInviteId(), invite.getEventId(), "REJECT"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent notificationIntent = new Intent(context, EventsActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
        );
        notificationIntent.putExtra("navigation_index", 1);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 104, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String timeToDisplay;
        // Same rule as reminders: only the clock time is shown for events today.
        if (DateUtils.isToday(event.getDatetime().getTime())) {
            timeToDisplay = (new SimpleDateFormat("HH:mm")).format(event.getDatetime());
        } else
            timeToDisplay = AppUtils.formatDateTime(event.getDatetime(), context);

        String contentText = timeToDisplay + ", " + event.getPointName();


        // Built like the reminder, but with the EVENT category and two action buttons: the first
        // joins and the second rejects.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_notification_event_available)
                        .setColor(context.getResources().getColor(R.color.garravan_color))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setTicker(event.getTitle())
                        .setContentTitle(event.getTitle())
                        .setContentText(contentText)
                        .setDefaults(getNotificationDefaults(context))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_EVENT)
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.InboxStyle()
                                .setBigContentTitle(event.getTitle())
                                .addLine(timeToDisplay)
                                .addLine(event.getPointName())
                                .addLine(event.getDescription())
                                .setSummaryText(context.getText(R.string.app_name))
                        )
                        .addAction(R.drawable.ic_action_check, context.getText(R.string.events_join), btnYesPendingIntent)
                        .addAction(R.drawable.ic_action_remove, context.getText(R.string.events_reject), btnNoPendingIntent)
                ;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifId, mBuilder.build());
    }


    /**
     * Must use the same id as showMessageNotification; if one changes without the other, message
     * notifications are no longer cancelled here.
     */
    public static void cancelMessageNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0x7fffffff - 1);
    }

    /**
     * Posts one shared message notification, so each new message replaces the previous one instead
     * of stacking. Tapping it opens MessagesActivity for that sender.
     */
    public static void showMessageNotification(Context context, Message message, Dialog dialog, Bitmap largeIcon) {
        int notifId = 0x7fffffff - 1;
        Log.d(TAG, "generateMessageNotification message:" + message.toString());
        Log.d(TAG, "generateMessageNotification dialog:" + dialog.toString());

        // Without a sender photo, the bundled account-circle drawable is used as the large icon.
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_40dp);
        }
        // The title is name then surname, or only the name when the surname is empty. The ticker
        // below uses only the name.
        String senderName = dialog.getName();
        if (!TextUtils.isEmpty(dialog.getSurname()))
            senderName += " " + dialog.getSurname();

        // TaskStackBuilder puts MessagesActivity's declared parent activities under it, so Back
        // from the opened chat goes up the app's hierarchy. Request code 0 is fixed, so each new
        // message updates the user extras of the same PendingIntent.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_message)
                        .setLargeIcon(largeIcon)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setTicker(dialog.getName() + ": " + message.getMessageText())
                        .setContentTitle(senderName)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_MESSAGE)
                        .setContentText(message.getMessageText())
                        .setDefaults(getNotificationDefaults(context))
                        .setContentIntent(
                                TaskStackBuilder.create(context)
                                        .addParentStack(MessagesActivity.class)
                                        .addNextIntent(
                                                new Intent(context, MessagesActivity.class)
                                                        .putExtra("user_id", dialog.getUserId())
                                                        .putExtra("user_name", senderName)
                                                        .putExtra("user_photo", dialog.getPhoto())
                                        )
                                        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
                        )
                ;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifId, mBuilder.build());
    }


    /**
     * Generate notification about new {@link Request}.
     */
    public static void showRequestNotification(Context context, Request request, Bitmap largeIcon) {

        // A fresh id per request keeps several requests visible, and it also serves as the request
        // code of all three PendingIntents.
        int notifId = notificationIdCounter.incrementAndGet();

        // Here the surname comes first, as surname then name, unlike the message notification.
        String senderName = request.getUser().getName();
        if (!TextUtils.isEmpty(request.getUser().getSurname()))
            senderName = request.getUser().getSurname() + " " + senderName;

        // The ticker inserts the sender name into a string resource that takes a format argument.
        String tickerText = context.getString(R.string.request_notifiication_ticker, senderName);


        String inviteMessage;
        // The bold headline is one of two strings, chosen by request.isDriver().
        if (request.isDriver()) {
            inviteMessage = context.getString(R.string.he_want_to_be_driver_on_route);
        } else {
            inviteMessage = context.getString(R.string.he_want_to_be_passenger_on_route);
        }

        // The start and end points and their marks come from the recipient's route.
        String startpoint = request.getRecipientRoute().getStartpointName();
        String startpointMark = request.getRecipientRoute().getStartpointMark();
        String destpoint = request.getRecipientRoute().getEndpointName();
        String destpointMark = request.getRecipientRoute().getEndpointMark();
        String message = request.getNote();
        String BtnTextNo = context.getString(R.string.request_reject);
        String BtnTextYes = context.getString(R.string.request_adopt);

        // The expanded text is HTML: a bold headline, then bold From and To labels with each
        // point, each non-empty mark in brackets on its own line, and the note in italics only
        // when present. With no marks and no note, it has three lines.
        String contentText = "<b>" + inviteMessage + "</b><br/>"
                + "<b>" + context.getString(R.string.from) + "</b>: " + startpoint + "<br/>";
        if (!TextUtils.isEmpty(startpointMark)) {
            contentText += "(" + startpointMark + ")<br/>";
        }
        contentText += "<b>" + context.getString(R.string.to) + "</b>: " + destpoint + "<br/>";
        if (!TextUtils.isEmpty(destpointMark)) {
            contentText += "(" + destpointMark + ")<br/>";
        }
        if (!TextUtils.isEmpty(message)) {
            contentText += "<b>" + context.getString(R.string.message) + "</b>:<br/>"
                    + "<i>" + message + "</i>";
        }

        // Falls back to the bundled account icon, as for messages.
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_account_circle_40dp);
        }

        // Both buttons go to NotifHandleService with intents built from this notification's id and
        // the request id, under request code notifId.
        PendingIntent btnYesPendingIntent = PendingIntent.getService(context, notifId,
                NotifHandleService.createAcceptIntent(context, notifId, request.getRequestId()),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent btnNoPendingIntent = PendingIntent.getService(context, notifId,
                NotifHandleService.createRejectIntent(context, notifId, request.getRequestId()),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the body opens CompanionsActivity, with its parent activities stacked beneath,
        // passing request_id and navigation_index 1.
        PendingIntent contentIntent = TaskStackBuilder.create(context)
                .addParentStack(CompanionsActivity.class)
                .addNextIntent(
                        new Intent(context, CompanionsActivity.class)
                                .putExtra("request_id", request.getRequestId())
                                .putExtra("navigation_index", 1)
                )
                .getPendingIntent(notifId, PendingIntent.FLAG_UPDATE_CURRENT);

        // When collapsed, the raw note is shown as text; the HTML summary appears only when
        // expanded. No priority is set, so this posts at default priority, unlike the event and
        // message notifications.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_message)
                        .setLargeIcon(largeIcon)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setTicker(tickerText)
                        .setContentTitle(senderName)
                        .setContentText(message)
                        .setDefaults(getNotificationDefaults(context))
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(contentText)))
                        .addAction(R.drawable.ic_action_check, BtnTextYes, btnYesPendingIntent)
                        .addAction(R.drawable.ic_action_remove, BtnTextNo, btnNoPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifId, mBuilder.build());
    }


    /**
     * Generate notification about new {@link Route}.
     *
     * @param context The {@code context} used to generate the notification
     * @param route   The {@link Route}
     */
    public static void showRouteNotification(Context context, Route route) {
        // A counter id per route, also used as the PendingIntent request code, so each route
        // notification opens its own route_id.
        int notifId = notificationIdCounter.incrementAndGet();

        Log.d(TAG, "generateRouteNotification " + notifId);

        StringBuilder contentBuilder = new StringBuilder();

        // Price line: a positive reward is formatted with AppUtils.formatPrice followed by the
        // unit string, while 0 or less shows the free label.
        contentBuilder.append("<b>" + context.getString(R.string.prompt_price) + ":</b> ");
        if (route.getReward() > 0) {
            contentBuilder.append(AppUtils.formatPrice(context, route.getReward()));
            contentBuilder.append(" " + context.getString(R.string.price_unit));
        } else {
            contentBuilder.append(context.getString(R.string.price_free));
        }
        contentBuilder.append("<br/>");
        contentBuilder.append("<b>" + context.getString(R.string.from) + "</b>: ").append(route.getStartpointName());
        // Marks are appended straight after the point name in brackets, with no space, as in
        // "Start(mark)".
        if (!TextUtils.isEmpty(route.getStartpointMark())) {
            contentBuilder.append("(" + route.getStartpointMark() + ")");
        }
        contentBuilder.append("<br/>");
        contentBuilder.append("<b>" + context.getString(R.string.to) + "</b>: ").append(route.getEndpointName());
        if (!TextUtils.isEmpty(route.getEndpointMark())) {
            contentBuilder.append("(" + route.getEndpointMark() + ")");
        }
        contentBuilder.append("<br/>");

        // Tapping opens RouteDetailActivity for this route_id, with its parent activities stacked
        // beneath for Back navigation.
        PendingIntent contentIntent = TaskStackBuilder.create(context)
                .addParentStack(RouteDetailActivity.class)
                .addNextIntent(
                        new Intent(context, RouteDetailActivity.class).putExtra("route_id", route.getRouteId())
                )
                .getPendingIntent(notifId, PendingIntent.FLAG_UPDATE_CURRENT);

        // The collapsed text joins the two point names with ">", as in "A>B"; the expanded text is
        // the HTML built above.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_route)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setTicker(context.getString(R.string.route_new_notifiication_title))
                        .setContentTitle(context.getString(R.string.route_new_notifiication_title))
                        .setContentText(route.getStartpointName() + ">" + route.getEndpointName())
                        .setDefaults(getNotificationDefaults(context))
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Html.fromHtml(contentBuilder.toString())));

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifId, mBuilder.build());
    }


    /**
     * Turns the two preferences into Notification default flags. Both on gives DEFAULT_SOUND |
     * DEFAULT_VIBRATE; both off gives 0, a silent notification with no vibration. Unset
     * preferences count as on.
     */
    private static int getNotificationDefaults(Context context) {
        int defaults = 0;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref.getBoolean("notification_sound", true)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (sharedPref.getBoolean("notification_vibrate", true)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        return defaults;
    }


    /**
     * Posts an event notification like the reminder, plus a button that opens the same screen with
     * tracking_immediately set to true.
     */
    public static void showEventTrackingNotification(Context context, Event event) {
        int notifId = notificationIdCounter.incrementAndGet();
        Log.d(TAG, "generateEventRemindNotification notifId=" + notifId);

        Intent notificationIntent = new Intent(context, EventDetailActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
        );
        notificationIntent.putExtra("event_id", event.getEventId());
        // Passes this notification's id to the screen, in the form cancelNotification takes.
        notificationIntent.putExtra("notification_id", notifId);


        PendingIntent viewIntent = PendingIntent.getActivity(context, notifId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent trackingIntent = new Intent(context, EventDetailActivity.class);
        trackingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
        );
        trackingIntent.putExtra("event_id", event.getEventId());
        trackingIntent.putExtra("notification_id", notifId);
        // This extra is the only difference from the tap intent built above.
        trackingIntent.putExtra("tracking_immediately", true);


        // Extras do not tell PendingIntents apart, so request code -notifId keeps this button's
        // intent separate from the tap intent with code notifId.
        PendingIntent trackingPendingIntent = PendingIntent.getActivity(context, -notifId, trackingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String timeToDisplay;
        // Same today-or-date formatting as the other event notifications.
        if (DateUtils.isToday(event.getDatetime().getTime())) {
            timeToDisplay = (new SimpleDateFormat("HH:mm")).format(event.getDatetime());
        } else
            timeToDisplay = AppUtils.formatDateTime(event.getDatetime(), context);

        String contentText = timeToDisplay + ", " + event.getPointName();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_notification_event_available)
                        .setColor(context.getResources().getColor(R.color.garravan_color))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setTicker(event.getTitle())
                        .setContentTitle(event.getTitle())
                        .setContentText(contentText)
                        .setDefaults(getNotificationDefaults(context))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_ALARM)
                        .setContentIntent(viewIntent)
                        .setStyle(new NotificationCompat.InboxStyle()
                                .setBigContentTitle(event.getTitle())
                                .addLine(timeToDisplay)
                                .addLine(event.getPointName())
                                .addLine(event.getDescription())
                                .setSummaryText(context.getText(R.string.app_name))
                        )
                        .addAction(R.drawable.ic_action_play_gray, context.getString(R.string.tracking_start), trackingPendingIntent)
                ;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifId, mBuilder.build());
    }

}
