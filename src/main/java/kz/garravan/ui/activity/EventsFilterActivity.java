/*
 * Hosts EventsFilterFragment with the launching intent's extras under a toolbar whose up button
 * shows a clear icon. It slides in from the right on creation and out to the right in finish, so
 * every close path gets the same exit animation.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;

import kz.garravan.R;
import kz.garravan.ui.fragment.EventsFilterFragment;
import kz.garravan.util.AppUtils;

public class EventsFilterActivity extends AbstractNavigationActivity {

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so it replaces the default closing transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	protected void setupToolbar() {
		super.setupToolbar();
		AppUtils.setUppercaseTitle(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_mtrl_alpha);
	}

	private void addContentFragment() {
		EventsFilterFragment fragment = new EventsFilterFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_top);
		setupToolbar();
		addContentFragment();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
