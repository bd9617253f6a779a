/*
 * Friends search screen: it hosts FriendsSearchFragment and forwards each query to it, whether the
 * query comes in an ACTION_SEARCH intent at launch or later through onNewIntent.
 * onCreateOptionsMenu inflates and expands the toolbar search view and links it to the searchable
 * config and to the query and expand listeners. As a ReloadListener, the activity can be asked to
 * clear focus from that view.
 */
package kz.garravan.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

import kz.garravan.R;
import kz.garravan.ui.fragment.FriendsSearchFragment;
import kz.garravan.ui.fragment.ReloadListener;

public class FriendsSearchActivity extends AbstractNavigationActivity implements ReloadListener {
	final static String logTag = FriendsSearchActivity.class.getSimpleName();

	SearchView searchView;

	private void handleIntent(Intent intent) {
		Log.d(logTag, "handleIntent");
		// Intents with other actions are ignored, so a plain launch opens an empty search.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			Log.d(logTag, "handleIntent " + query);
			performSearch(query);
		}
	}

	void performSearch(String query) {
		FriendsSearchFragment fragment = (FriendsSearchFragment) getSupportFragmentManager().findFragmentById(
				R.id.content);
		// With no FriendsSearchFragment in R.id.content the query is dropped.
		if (fragment != null)
			fragment.search(query);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_friends_search);
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, new FriendsSearchFragment()).commit();
		// The fragment commit above is asynchronous, so it is executed now to make the fragment
		// available when the launching intent is searched.
		getSupportFragmentManager().executePendingTransactions();
		handleIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(logTag, "onCreateOptionsMenu");
		getMenuInflater().inflate(R.menu.a_friends_search, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.search);
		// searchView is null until this runs, which is why clearSearchFocus checks it.
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchView.setOnQueryTextListener(new FriendsSearchQueryListener(this));
		// expand the search view
		MenuItemCompat.expandActionView(searchItem);
		MenuItemCompat.setOnActionExpandListener(searchItem, new FriendsSearchExpandListener(this));
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(logTag, "onNewIntent");
		// Only the search is handled; setIntent is not called, so getIntent still returns the
		// launching intent.
		handleIntent(intent);
	}

	@Override
	public void clearSearchFocus() {
		Log.d(logTag, "onClearFocus");
		if (searchView != null)
			searchView.clearFocus();
	}
}
