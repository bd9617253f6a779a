/*
 * Companions screen with tabs over a ViewPager. CompanionsPagerAdapter supplies the pages. It gets
 * this activity as a CountListener2, so onCountChanged can put a count on the second tab's label.
 * onCreate sets the selected item, builds the screen, wires the tabs to the pager and, if the
 * launching intent has a "navigation_index" extra, opens that page first.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;

import kz.garravan.R;
import kz.garravan.ui.fragment.CountListener2;

public class CompanionsActivity extends MainDrawerActivity implements CountListener2 {

	private static final String TAG = CompanionsActivity.class.getSimpleName();

	private CoordinatorLayout coordinatorLayout;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private CompanionsPagerAdapter pagerAdapter;
	
	AppBarLayout appBarLayout;
	
	private void initViews() {

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// This activity is passed as the count listener, so page fragments can report counts back
		// through onCountChanged.
		pagerAdapter = new CompanionsPagerAdapter(this, getSupportFragmentManager(), this);

		viewPager.setAdapter(pagerAdapter);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
	}

    @Override
	public void onCountChanged(int i) {

    	Log.d(TAG, "onRequestInLoaded "+i);
        // Tab index 1 carries the count. For example, 4 gives "<requests label> (4)", and 0 or
        // less restores the plain label.
        if (i > 0) {
            tabLayout.getTabAt(1).setText(getString(R.string.requests_recipient) + " (" + i + ")");
        } else {
            tabLayout.getTabAt(1).setText(R.string.requests_recipient);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Passes 3 to setSelectedItem before the base onCreate runs, the same order
		// DialogsActivity uses with 5.
		setSelectedItem(3);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_companions);

		setupScreen();
		
		initViews();
		
		Bundle data = getIntent().getExtras();
		if (data!=null && data.containsKey("navigation_index")) {
		    viewPager.setCurrentItem((data.getInt("navigation_index")));
		}
	}
	
}
