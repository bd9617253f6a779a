/*
 * Hosts FriendsChoiceFragment in the top layout, passing it the launching intent's extras, under a
 * toolbar with an up button and an uppercased title.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;

import kz.garravan.R;
import kz.garravan.ui.fragment.FriendsChoiceFragment;
import kz.garravan.util.AppUtils;

public class FriendsChoiceActivity extends AbstractNavigationActivity {
	private static final String logTag = FriendsChoiceActivity.class.getSimpleName();
	
	@Override
	protected void setupToolbar() {
		super.setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		AppUtils.setUppercaseTitle(this);
	}
	
	private void addContentFragment() {
		FriendsChoiceFragment fragment = new FriendsChoiceFragment();
		// If the intent has no extras, the fragment gets no arguments.
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_top);
		setupToolbar();
		addContentFragment();
	}
}
