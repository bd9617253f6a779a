package kz.garravan.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import kz.garravan.host.Host;
import kz.garravan.support.Members;

/** Runs the app's SyncRestService intents as the screens start them and reads what they stored. */
public abstract class DataCase {

    protected final Context app = RuntimeEnvironment.getApplication();
    /** The receiver the builders get; holds the last reply. */
    protected final Reply reply = new Reply();

    @Before
    public void server() throws Exception {
        Members.freshServer();
    }

    /** Starts the intent, lets the host run the service, returns the reply code (0 ok, 1 error, 2 auth). */
    protected int run(Intent intent) {
        reply.code = -1;
        app.startService(intent);
        Host.settle();
        return reply.code;
    }

    protected List<ContentValues> rows(Uri uri) {
        return rows(uri, null);
    }

    protected List<ContentValues> rows(Uri uri, String selection, String... args) {
        return Members.rows(uri, selection, args);
    }

    /** One column of the first row, asked for by name (joined views hold several "_id"s). */
    protected long first(Uri uri, String column) {
        return Long.parseLong(text(uri, column));
    }

    protected String text(Uri uri, String column) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new AssertionError("no row in " + uri);
            }
            return c.getString(0);
        }
    }

    /** A member registered on the server and signed in on the device; returns the user id. */
    protected static long member(String email, String name) {
        Members.register(email, name);
        return Members.account(email);
    }

    public static class Reply extends ResultReceiver {
        public int code = -1;

        Reply() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            code = resultCode;
        }
    }
}
