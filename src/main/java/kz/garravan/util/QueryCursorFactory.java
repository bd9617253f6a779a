/*
 * A cursor factory for SQLiteDatabase that writes each query to the debug log under QueryBuilder's
 * tag and then returns an ordinary SQLiteCursor.
 */
package kz.garravan.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.os.Build;
import android.util.Log;

// Logs every query before creating its cursor
class QueryCursorFactory implements SQLiteDatabase.CursorFactory {
    final QueryBuilder owner;

    QueryCursorFactory(QueryBuilder queryBuilder) {
        owner = queryBuilder;
    }

    @Override
    public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable,
                            SQLiteQuery query) {
        Log.d(QueryBuilder.TAG, "Query: " + query);
        // Below Honeycomb the four-argument SQLiteCursor constructor is used; from API 11 on, the
        // three-argument form without the database is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return new SQLiteCursor(database, driver, editTable, query);
        } else {
            return new SQLiteCursor(driver, editTable, query);
        }
    }
}
