/*
 * Implements, on an in-memory SQLite database, a contacts provider registered under the contacts
 * authority. It has one table of raw contacts and one of data rows. The first path segment picks
 * the table, and where() turns the rest of the URI into conditions: a trailing row id, the phones
 * path, and account query parameters. Other paths read as nothing and store nothing. install()
 * registers the provider only when none is registered yet, so rows survive between sync() calls
 * within one run.
 */
package kz.garravan.host;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's contacts provider (authority com.android.contacts), which Robolectric leaves out,
 * reduced to what sync adapters and contact screens use: raw contacts (with their account and sync
 * columns) and their data rows (any MIME type, data1..data15; data/phones lists the phone rows).
 * Deleting a raw contact deletes its data rows; aggregation is not modelled (aggregation
 * exceptions are accepted and kept nowhere).
 */
public class HostContacts extends ContentProvider {

    /**
     * The in-memory database lives only as long as this provider instance.
     */
    private SQLiteDatabase db;

    /** Registers a new, empty contacts provider for the current test, unless one is there. */
    static void install() {
        // Acquiring a client is only a check for an existing provider, so the client is closed
        // right away when one is found.
        ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(ContactsContract.AUTHORITY);
        if (client == null) {
            Robolectric.buildContentProvider(HostContacts.class).create(ContactsContract.AUTHORITY);
        } else {
            client.close();
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, deleted INTEGER DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0");
        // Builds 15 text columns, data1 to data15, so any MIME type's fields fit.
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(")").toString());
        return true;
    }

    /** raw_contacts or data, with the row id when the URI ends in one. */
    private static String table(Uri uri) {
        String first = uri.getPathSegments().get(0);
        return "raw_contacts".equals(first) || "data".equals(first) ? first : null;
    }

    private static String where(Uri uri, String selection) {
        String where = selection;
        String last = uri.getLastPathSegment();
        // raw_contacts/5 adds _id=5 to the caller's selection. concatenateWhere keeps just the new
        // clause when the selection is null.
        if (uri.getPathSegments().size() == 2 && last.matches("\\d+")) {
            where = DatabaseUtils.concatenateWhere(where, "_id=" + last);
        } else if ("phones".equals(last)) {
            where = DatabaseUtils.concatenateWhere(where, "mimetype='"
                    + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
        }
        String name = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
        String type = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE);
        // The account filter applies only to raw_contacts, and only when an account name is given.
        // Both values are SQL-escaped.
        if (name != null && "raw_contacts".equals(table(uri))) {
            where = DatabaseUtils.concatenateWhere(where, "account_name=" + DatabaseUtils.sqlEscapeString(name)
                    + " AND account_type=" + DatabaseUtils.sqlEscapeString(type));
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return table(uri) == null ? null
                : db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{"mimetype"}, null, null, null)) {
            // Data URIs give the mimetype of the first matching row. Other URIs, and data URIs
            // with no row, give null.
            return "data".equals(table(uri)) && c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        // The new row's URI is built under the contacts authority. A failed insert makes db.insert
        // return -1, which ends up as the last segment.
        return table == null ? uri : ContentUris.withAppendedId(
                ContactsContract.AUTHORITY_URI.buildUpon().appendPath(table).build(), db.insert(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (table(uri) == null) {
            return 0;
        }
        int count = db.delete(table(uri), where(uri, selection), selectionArgs);
        // After every delete, data rows whose raw contact no longer exists are removed. The
        // returned count includes only the rows deleted directly.
        db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates to paths that are not tables, such as aggregation exceptions, report one row
        // changed and store nothing.
        return table(uri) == null ? 1 : db.update(table(uri), values, where(uri, selection), selectionArgs);
    }
}
