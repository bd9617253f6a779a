package kz.garravan.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import kz.garravan.host.Host;
import kz.garravan.support.Members;

import static org.robolectric.Shadows.shadowOf;

/** Pushes as the GCM service delivers them, and the notifications they left. */
final class Pushes {

    private Pushes() {
    }

    /** Delivers the push broadcast GCM sends to the app (extras: key, value pairs) and lets the app run. */
    static void deliver(String type, String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("kz.garravan");
        intent.putExtra("from", "gcm-sender");
        if (type != null) {
            intent.putExtra("type", "kz.garravan.android." + type);
        }
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Members.app().sendOrderedBroadcast(intent, null);
        Host.settle();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) Members.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static void cancelAll() {
        ((NotificationManager) Members.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    static Notification notification(int id) {
        return shadowOf((NotificationManager) Members.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The member taps a notification or one of its actions: the system sends its PendingIntent. */
    static void tap(PendingIntent pending) throws Exception {
        if (shadowOf(pending).isActivityIntent()) {
            Intent[] intents = shadowOf(pending).getSavedIntents();
            Host.top().startActivity(intents[intents.length - 1]);
        } else {
            pending.send();
        }
        Host.settle();
    }
}
