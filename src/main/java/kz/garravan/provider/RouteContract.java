/*
 * Builds content URIs under the routes path: routes/{routeId} for one route, routes/user/{userId}
 * for a user, and that user path plus commonImage or inactive, chosen by the active flag.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RouteContract implements BaseColumns {

	public static final Uri routesUri = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "routes");

	public static Uri buildRouteUri(String routeId) {
		return routesUri.buildUpon().appendPath(routeId).build();
	}

	public static Uri buildUserRouteUri(String userId, boolean active) {

		return routesUri.buildUpon().appendPath("user").appendPath(userId).appendPath(active ? "commonImage" : "inactive").build();
	}

	/**
	 * Reads path segment 1, which is the id in routes/{routeId} when routes is the first segment;
	 * getUserIdFromUri reads segment 2 on the same basis.
	 */
	public static String getRouteIdFromUri(Uri uri) {

		return uri.getPathSegments().get(1);
	}
	
	public static Uri buildUserUri(String userId) {
		return routesUri.buildUpon().appendPath("user").appendPath(userId).build();
	}

	public static String getUserIdFromUri(Uri uri) {

		return uri.getPathSegments().get(2);
	}
}
