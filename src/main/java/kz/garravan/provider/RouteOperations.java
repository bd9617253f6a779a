/*
 * Creates ContentProviderOperations on the routes URI for a caller to collect into a batch. Delete
 * and update select rows with route_id=?, and insert writes Route.toValues(). Upsert first runs a
 * live query through exists, using the contentResolver inherited from BaseProvider, to choose
 * between insert and update.
 */
package kz.garravan.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import kz.garravan.domain.model.Route;

/**
 * Batch contentProvider operations with routes.
 */
public class RouteOperations extends BaseProvider {
    private static final String LOG_TAG = RouteOperations.class.getSimpleName();

    public RouteOperations(Context c) {
        super(c);
    }

    /**
     * A null routeID throws NullPointerException at toString before any operation is built.
     */
    public ContentProviderOperation buildDeleteOperation(final Long routeID) {
        Uri uri = RouteContract.routesUri;
        return ContentProviderOperation.newDelete(uri).withSelection("route_id=?", new String[]{routeID.toString()}).build();
    }

    public ContentProviderOperation buildInsertOperation(Route route) {
        return ContentProviderOperation.newInsert(RouteContract.routesUri).withValues(route.toValues()).build();
    }

    /**
     * Check if the route exists
     *
     * @return true if the route is stored, false if not or if the query failed
     */
    public boolean exists(final long routeId) {
        // Stays false unless a row is found, so any failure reads as "not stored".
        boolean result = false;
        Cursor cursor = null;
        try {
            // A null cursor makes moveToFirst throw; the catch below logs it and the method
            // returns false.
            cursor = contentResolver.query(RouteContract.buildRouteUri(String.valueOf(routeId)), null, null, null, null);
            result = cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(LOG_TAG, "exists", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public ContentProviderOperation buildUpdateOperation(Route route) {
        // Only the route_id selection limits the update; all of Route.toValues() is written to
        // each matching row.
        return ContentProviderOperation.newUpdate(RouteContract.routesUri).withValues(route.toValues()).withSelection("route_id=?", new String[]{String.valueOf(route.getRouteId())}).build();
    }

    public ContentProviderOperation buildUpsertOperation(Route route) {
        // The lookup happens when the operation is built, not when the batch is applied. A row
        // added in between can therefore still receive an insert.
        return !exists(route.getRouteId()) ? buildInsertOperation(route) : buildUpdateOperation(route);
    }
}
