/*
 * Main events screen: a tabbed ViewPager backed by EventsPagerAdapter, a floating button that
 * opens event creation, and a navigation_index extra that chooses the tab at launch or on a new
 * intent. The adapter receives this activity as a CountListener, which lets the invites tab show a
 * count.
 */
package kz.garravan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import kz.garravan.R;
import kz.garravan.ui.fragment.CountListener;
import kz.garravan.util.IntentNavigator;

public class EventsActivity extends MainDrawerActivity implements View.OnClickListener, CountListener {
	static final String logTag = EventsActivity.class.getSimpleName();
    private FloatingActionButton fab;
    private ViewPager viewPager;
    private EventsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

	AppBarLayout appBarLayout;

	private void selectTab(Intent in) {
		// Without the extra the current tab stays; the value goes to setCurrentItem unchecked.
		if (in.hasExtra("navigation_index")) {
            int pos = in.getIntExtra("navigation_index", 0);
            viewPager.setCurrentItem(pos);
        }
    }

	@Override
	public void onCountChanged(int count) {
		Log.d(logTag, "onInvitesLoaded " + count);
		// Tab 1 shows the invites label; a count of 3 appends " (3)", while 0 or less shows the
		// plain label.
		if (count > 0)
			tabLayout.getTabAt(1).setText(getString(R.string.invites) + " (" + count + ")");
		else
			tabLayout.getTabAt(1).setText(R.string.invites);
	}

	@Override
	public void onClick(View view) {
		IntentNavigator.openEventCreate(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The drawer item is chosen before super.onCreate runs.
		setSelectedItem(1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_events);
		// Must run before selectTab, which uses viewPager assigned here.
		setupScreen();
		selectTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectTab(intent);
	}

	@Override
	protected void setupScreen() {
		super.setupScreen();

		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new EventsPagerAdapter(this, getSupportFragmentManager(), this);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to three pages on each side of the current one alive instead of rebuilding them
		// on swipe.
		viewPager.setOffscreenPageLimit(3);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
	}
	
}
