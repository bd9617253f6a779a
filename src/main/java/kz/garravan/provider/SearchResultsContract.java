/*
 * Builds content URIs of the form search/results/{id}; getSearchResultsId returns path segment 2,
 * which holds the id whenever search is the first path segment.
 */
package kz.garravan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SearchResultsContract implements BaseColumns {

	public static final Uri searchResultsUri = Uri.withAppendedPath(AuthorityContract.CONTENT_URI, "search/results");

	public static Uri buildSearchResultsUri(String searchResultsId) {
		return searchResultsUri.buildUpon().appendPath(searchResultsId).build();
	}

    public static String getSearchResultsId(Uri uri) {
		return uri.getPathSegments().get(2);
	}

}
