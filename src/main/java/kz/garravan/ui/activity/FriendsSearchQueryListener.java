/*
 * Passes SearchView input to the activity's performSearch. While typing, a search runs only when
 * the text becomes empty, which lets clearing the field reset the results. Submitting clears focus
 * from the search view and searches the full query.
 */
package kz.garravan.ui.activity;

import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import kz.garravan.R;

class FriendsSearchQueryListener implements OnQueryTextListener {
    final FriendsSearchActivity activity;

    FriendsSearchQueryListener(FriendsSearchActivity friendsSearchActivity) {
        activity = friendsSearchActivity;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        Log.d(FriendsSearchActivity.logTag, "onQueryTextChange " + query);
        if (TextUtils.isEmpty(query)) activity.performSearch(query);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        Log.d(FriendsSearchActivity.logTag, "onQueryTextSubmit " + query);
        activity.searchView.clearFocus();
        activity.performSearch(query);
        // The search has already run by this point; a trimmed query shorter than three characters,
        // such as "ab ", only adds the toast.
        if (query.trim().length() < 3)
            Toast.makeText(activity, R.string.friends_search_min_len_required,
                    Toast.LENGTH_SHORT).show();
        return false;
    }
}
