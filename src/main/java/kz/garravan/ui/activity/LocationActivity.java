/*
 * Hosts LocationPickerFragment with the launching intent's extras. When the map reports that it
 * has loaded, LocationHelpActivity opens unless location_help_learned is already set.
 */
package kz.garravan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import kz.garravan.R;
import kz.garravan.ui.fragment.LocationPickerFragment;
import kz.garravan.ui.fragment.MapReadyListener;
import kz.garravan.util.AppUtils;

public class LocationActivity extends AbstractNavigationActivity implements MapReadyListener {
	private static final String logTag = LocationActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_top);
		setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		AppUtils.setUppercaseTitle(this);
		LocationPickerFragment addressFragment = new LocationPickerFragment();
		addressFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.content, addressFragment).commit();
	}

	@Override
	public void onMapLoaded() {
		Log.d(logTag, "onShowHelpIfNeeded");
		// The flag defaults to false, so the help reappears on each map load until
		// LocationHelpActivity has been destroyed once and saved it.
		if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("location_help_learned", false)) {
			Intent obIntent = new Intent();
			obIntent.setClass(this, LocationHelpActivity.class);
			startActivity(obIntent);
		}
	}
}
