/*
 * Shows search results in a fragment built from intent extras and shows the total count as the
 * toolbar subtitle. onCreate sends the launching intent through onNewIntent, so the first launch
 * and later intents each replace the fragment in the same way. The count comes from the
 * "search_total_count" preference and updates live through a preference listener, which is
 * registered in setupToolbar and removed in onDestroy. The fab opens the search form.
 */
package kz.garravan.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;

import kz.garravan.R;
import kz.garravan.ui.fragment.SearchResultsFragment;
import kz.garravan.util.AppPreferences;

public class SearchResultsActivity extends AbstractNavigationActivity implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
    private static final String TAG = SearchResultsActivity.class.getSimpleName();
    private FloatingActionButton fab;

    private void showResultCount(int count) {
        // A negative count clears the subtitle. A missing preference reads as -1 in
        // onSharedPreferenceChanged, so it also clears.
        if (count >= 0) {
            getSupportActionBar().setSubtitle(getString(R.string.search_result, count));
        } else {
            getSupportActionBar().setSubtitle("");
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Shows the stored count at once instead of waiting for the next preference change.
        showResultCount(AppPreferences.getSearchTotalCount(this));
    }

    @Override
    public void onClick(View view) {

        Intent intent = new Intent();
        intent.setClass(this, SearchFormActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search_results);
        setupToolbar();
        // Reuses onNewIntent so the first launch builds its fragment the same way later intents
        // do.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the listener cannot fire on a destroyed
        // activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onNewIntent " + intent.getExtras());

        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(intent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(
                R.id.content, fragment).commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Matches the key without regard to case, and other preference keys are ignored.
        if (key.equalsIgnoreCase("search_total_count")) {
            showResultCount(preferences.getInt(key, -1));
        }
    }
}
