package kz.garravan.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import kz.garravan.account.AccountHelper;
import kz.garravan.host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Pushes as the GCM service delivers them, and reads of what they left (notifications, rows, the server). */
final class Pushes {

    private Pushes() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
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
        app().sendOrderedBroadcast(intent, null);
        Host.settle();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static void cancelAll() {
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    static Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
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

    static List<ContentValues> rows(String path, String selection, String... args) {
        List<ContentValues> list = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(Uri.parse("content://kz.garravan/" + path), null,
                selection, args.length == 0 ? null : args, null)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, v);
                list.add(v);
            }
        }
        return list;
    }

    /** A GET to the stand-in server as the signed-in member; the JSON it answers. */
    static JsonElement server(String path) throws Exception {
        String sep = path.contains("?") ? "&" : "?";
        URL url = new URL("http://127.0.0.1:18080/api" + path + sep + "token=" + AccountHelper.getAuthToken(app()));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.next());
        }
    }
}
