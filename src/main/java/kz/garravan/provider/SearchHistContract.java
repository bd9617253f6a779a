/*
 * Builds content URIs of the form search/hist/{id}; getSearchHistId returns path segment 2, which
 * is that id when search is the first path segment.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SearchHistContract implements BaseColumns {

	public static final Uri searchHistUri = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "search/hist");

	public static Uri buildSearchHistUri(String searchHistId) {
		return searchHistUri.buildUpon().appendPath(searchHistId).build();
	}

    public static String getSearchHistId(Uri uri) {
		return uri.getPathSegments().get(2);
	}

}
