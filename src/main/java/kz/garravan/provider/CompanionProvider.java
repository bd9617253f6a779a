/*
 * Reads and builds writes for the companions table, which links a user to a route along with a
 * request id, driver, owner, editable, tracking and is_my_companion flags. The query methods run
 * at once on the inherited content resolver and turn any failure into an empty list, false or -1.
 * The other methods only build ContentProviderOperation objects, and nothing is written until the
 * caller applies them. upsertRoute joins both halves: it queries now, then returns an insert or an
 * update depending on whether the user-route row already exists.
 */
package kz.garravan.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Companion;
import kz.garravan.domain.model.CompanionRoute;
import kz.garravan.domain.model.Route;

/**
 * Моя попутчик
 */
public class CompanionProvider extends BaseProvider {
    private static final String TAG = CompanionProvider.class.getSimpleName();

    /**
     * Account user id, read once in the constructor. insertRoute compares against it to decide
     * whether to store the route's member request id.
     */
    private long currentUserId = -1;

    public CompanionProvider(Context context) {
        super(context);

        currentUserId = AccountHelper.getUserId(this.context);
    }

    /**
     * Returns the companion_user_id of every row for the route, as Long values in an untyped list.
     * If the query throws or returns a null cursor, the error is logged and the list holds only
     * the rows read before the failure, which may be none.
     */
    public List getCompanionUserIds(long routeId) {
        Cursor cursor = null;
        String[] projection = {
                "companion_user_id"
        };

        String selection = "companion_route_id=?";

        String[] mArgs = {
                String.valueOf(routeId)
        };

        List userIds = new ArrayList();

        try {
            cursor = contentResolver.query(CompanionsContract.CONTENT_URI, projection, selection, mArgs, null);
            while (cursor.moveToNext())
                userIds.add(cursor.getLong(0));
        } catch (Exception e) {
            Log.e(TAG, "getCompnaionsIds", e);
        } finally {
            if (cursor != null)
            cursor.close();
        }

        return userIds;
    }

    /**
     * True when at least one row matches both ids. The arguments are given user first and route
     * second, in the same order as the placeholders in the selection. Any failure gives false.
     */
    public boolean isCompanionOnRoute(long routeId, long userId) {
        Cursor cursor = null;
        String[] projection = {
                "companion_user_id"
        };

        String selection = "companion_user_id=? AND companion_route_id=?";

        String[] mArgs = {
                String.valueOf(userId),
                String.valueOf(routeId)
        };

        try {
            cursor = contentResolver.query(CompanionsContract.CONTENT_URI, projection, selection, mArgs, null);
            return cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "getCompnaionsIds", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * Queries the per-user companions URI, narrowed to the route, and returns companion_request_id
     * from the first row. With no row, or on failure, it returns -1, so callers must treat -1 as
     * no request.
     */
    public long getRequestId(long routeId, long userId) {
        Cursor cursor = null;
        String[] projection = {
                "companion_request_id"
        };

        String selection = "companions.companion_route_id=?";

        String[] mArgs = new String[]{
                String.valueOf(routeId)
        };

        try {
            cursor = contentResolver.query(CompanionsContract.userCompanionsUri(String.valueOf(userId)), projection, selection, mArgs, null);
            if (cursor.moveToFirst())
                return cursor.getLong(0);

        } catch (Exception e) {
            Log.e(TAG, "getRequestId", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return -1;
    }

    public ContentProviderOperation deleteByRouteId(Long routeId) {
        return ContentProviderOperation.newDelete(CompanionsContract.CONTENT_URI)
                .withSelection("companion_route_id=?", new String[]{routeId + ""})
                .build();
    }

    public ContentProviderOperation deleteByUserId(long userId) {
        return ContentProviderOperation.newDelete(CompanionsContract.CONTENT_URI)
                .withSelection("companion_user_id=?", new String[]{String.valueOf(userId)})
                .build();
    }

    public ContentProviderOperation deleteByRequestId(long requestId) {
        return ContentProviderOperation.newDelete(CompanionsContract.CONTENT_URI)
                .withSelection("companion_request_id=?", new String[]{String.valueOf(requestId)})
                .build();
    }

    /**
     * The parameters take the user first, but the arguments list the route first to match the
     * selection. Swapping the arguments would bind each id to the other column.
     */
    public ContentProviderOperation deleteByRouteAndUser(long userId, long routeId) {
        String[] selectionArgs = {
                String.valueOf(routeId),
                String.valueOf(userId)
        };
        return ContentProviderOperation.newDelete(CompanionsContract.CONTENT_URI)
                .withSelection("companion_route_id=? AND companion_user_id=?", selectionArgs)
                .build();
    }

    public ContentProviderOperation insertCompanion(Companion companion) {
        return ContentProviderOperation.newInsert(CompanionsContract.CONTENT_URI)
                .withValues(companion.toValues())
                .build();
    }

    /**
     * withValue runs after withValues, so this flag replaces any is_my_companion in the
     * companion's own values. True is stored as 1 and false as 0.
     */
    public ContentProviderOperation insertMyCompanion(Companion companion, boolean isMyCompanion) {
        return ContentProviderOperation.newInsert(CompanionsContract.CONTENT_URI)
                .withValues(companion.toValues())
                .withValue("is_my_companion", isMyCompanion ? 1 : 0)
                .build();
    }

    /**
     * Updates only the row keyed by the companion's user and route ids. If no such row exists,
     * nothing is written, so a companion that may be new needs the insert instead.
     */
    public ContentProviderOperation updateCompanion(Companion companion) {
        return ContentProviderOperation.newUpdate(CompanionsContract.CONTENT_URI)
                .withValues(companion.toValues())
                .withSelection("companion_user_id=? AND companion_route_id=?", new String[]{companion.getUserId() + "",companion.getRouteId() + ""})
                .build();
    }

    /**
     * Writes every column from the companion route under the given route and user, and always sets
     * is_my_companion to 1. Booleans become 1 or 0.
     */
    public ContentProviderOperation insertCompanionRoute(CompanionRoute companionRoute, long routeId, long userId) {
        long requestId = companionRoute.getRequestId();

        return ContentProviderOperation.newInsert(CompanionsContract.CONTENT_URI)
                .withValue("companion_route_id", routeId)
                .withValue("companion_user_id", userId)
                .withValue("companion_request_id", requestId)
                .withValue("is_driver", companionRoute.isDriver() ? 1 : 0)
                .withValue("tracking_status_code", companionRoute.getTrackingStatusCode())
                .withValue("is_owner", companionRoute.isOwner() ? 1 : 0)
                .withValue("is_editable", companionRoute.isEditable() ? 1 : 0)
                .withValue("is_my_companion", 1)
                .build();
    }

    /**
     * Applies the same values as the insert to the row keyed by user and route. The key columns
     * are rewritten with the very values they are matched on, so the key does not change.
     */
    public ContentProviderOperation updateCompanionRoute(CompanionRoute companionRoute, long routeId, long userId) {
        long requestId = companionRoute.getRequestId();

        return ContentProviderOperation.newUpdate(CompanionsContract.CONTENT_URI)
                .withValue("companion_route_id", routeId)
                .withValue("companion_user_id", userId)
                .withValue("companion_request_id", requestId)
                .withValue("is_driver", companionRoute.isDriver() ? 1 : 0)
                .withValue("tracking_status_code", companionRoute.getTrackingStatusCode())
                .withValue("is_owner", companionRoute.isOwner() ? 1 : 0)
                .withValue("is_editable", companionRoute.isEditable() ? 1 : 0)
                .withValue("is_my_companion", 1)
                .withSelection("companion_user_id=? AND companion_route_id=?", new String[]{userId + "",routeId + ""})
                .build();
    }

    /**
     * Route, user, is_driver and is_owner are set, and on the account's own row the request id:
     * the route's member_request_id is the account's request on it. The tracking status,
     * is_editable and is_my_companion are left to the table's defaults.
     */
    public ContentProviderOperation insertRoute(Route route, long userId) {

        // Example: with currentUserId 7, insertRoute(route, 7) stores the route's member request
        // id, while insertRoute(route, 9) stores null.
        return ContentProviderOperation.newInsert(CompanionsContract.CONTENT_URI)
                .withValue("companion_route_id", route.getRouteId())
                .withValue("companion_user_id", userId)
                .withValue("companion_request_id", userId == currentUserId ? route.getMemberRequestId() : null)
                .withValue("is_driver", route.isDriver() ? 1 : 0)
                .withValue("is_owner", route.isOwner() ? 1 : 0)
                .build();
    }

    /**
     * Changes only is_driver and is_owner. The request id, tracking status and other flags already
     * on the row stay as they are.
     */
    public ContentProviderOperation updateRoute(Route route, long userId) {
        String[] selectionArgs = {
                String.valueOf(route.getRouteId()),
                String.valueOf(userId)
        };
        return ContentProviderOperation.newUpdate(CompanionsContract.CONTENT_URI)
                .withValue("is_driver", route.isDriver() ? 1 : 0)
                .withValue("is_owner", route.isOwner() ? 1 : 0)
                .withSelection("companion_route_id=? AND companion_user_id=?", selectionArgs)
                .build();
    }

    /**
     * The existence check runs when the operation is built, so it sees only stored rows. Two calls
     * for the same route and user, made before either operation is applied, both return inserts.
     */
    public ContentProviderOperation upsertRoute(Route route, long userId) {
        if (isCompanionOnRoute(route.getRouteId(), userId))
            return updateRoute(route, userId);
        else
            return insertRoute(route, userId);
    }
}
