/*
 * Friends screen in the main drawer: it hosts FriendsFragment, built with the launching intent's
 * extras, and its floating button opens friends search.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import kz.garravan.R;
import kz.garravan.ui.fragment.FriendsFragment;
import kz.garravan.util.IntentNavigator;

public class FriendsActivity extends MainDrawerActivity implements View.OnClickListener {
	private static final String logTag = FriendsActivity.class.getSimpleName();
	private FloatingActionButton fab;

	@Override
	public void onClick(View v) {
		IntentNavigator.openFriendsSearch(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Drawer item 7 is selected before super.onCreate runs.
		setSelectedItem(7);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_friends);
		// Runs after setContentView because it looks up the fab and content container in that
		// layout.
		setupScreen();
	}

	@Override
	protected void setupScreen() {
		super.setupScreen();
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(this);
		FriendsFragment fragment = new FriendsFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}
	
}
