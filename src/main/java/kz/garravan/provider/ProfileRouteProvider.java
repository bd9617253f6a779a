/*
 * Builds operations that add or remove a link row between a user's profile and a route, stored as
 * a pair of user id and route id.
 */
package kz.garravan.provider;

import android.content.ContentProviderOperation;
import android.content.Context;

public class ProfileRouteProvider extends BaseProvider {
    private static final String TAG = ProfileRouteProvider.class.getSimpleName();

    public ProfileRouteProvider(Context context) {
        super(context);
    }

    public ContentProviderOperation insertProfileRoute(long userId, long routeId) {
        return ContentProviderOperation.newInsert(ProfileRoutesContract.CONTENT_URI)
                .withValue("profile_routes_user_id", userId)
                .withValue("profile_routes_route_id", routeId)
                .build();
    }

    /**
     * Removes only rows where both ids match, so the user's other routes and the route's other
     * users stay.
     */
    public ContentProviderOperation deleteProfileRoute(long userId, long routeId) {
        return ContentProviderOperation.newDelete(ProfileRoutesContract.CONTENT_URI)
                .withSelection("profile_routes_user_id=? AND profile_routes_route_id=?", new String[] { String.valueOf(userId), String.valueOf(routeId)})
                .build();
    }
}
