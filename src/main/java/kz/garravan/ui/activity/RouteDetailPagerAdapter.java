/*
 * Three-tab pager for RouteDetailActivity: route, companions and map, in the order of tabTitles,
 * whose length is the page count. Each call to getItem builds a new fragment and gives it a fresh
 * copy of the activity's intent extras as arguments, so every tab reads the same extras. Unlike
 * the profile and routes pagers, it subscribes no fragment to app bar offset changes.
 */
package kz.garravan.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import kz.garravan.R;
import kz.garravan.ui.adapter.CachedFragmentAdapter;
import kz.garravan.ui.fragment.RouteCompanionsFragment;
import kz.garravan.ui.fragment.RouteDetailFragment;
import kz.garravan.ui.fragment.RouteMapFragment;
import kz.garravan.ui.fragment.BaseSyncFragment;

class RouteDetailPagerAdapter extends CachedFragmentAdapter {
	final RouteDetailActivity activity;
	private Context context;
	private int[] tabTitles;

	public RouteDetailPagerAdapter(RouteDetailActivity activity, FragmentManager manager, Context context) {
		super(manager);
		// This order must match the cases in getItem: 0 is the route, 1 the companions, 2 the map.
		this.tabTitles = new int[] {R.string.route, R.string.companions, R.string.map};
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.tabTitles.length;
	}

	@Override
	public Fragment getItem(int position) {
        Log.d(RouteDetailActivity.TAG, "getItem " + position);
		Bundle args = new Bundle();
		// A bare intent has null extras; the fragment then gets an empty bundle.
		if (this.activity.getIntent().getExtras() != null) {
			args.putAll(this.activity.getIntent().getExtras());
		}

		BaseSyncFragment fragment = null;
		// There is no default case, so any other position returns null. getCount limits the pager
		// to 0 to 2.
		switch (position) {
			case 0:
				RouteDetailFragment routeFragment = new RouteDetailFragment();
				routeFragment.setArguments(args);
				fragment = routeFragment;
				break;
			case 1:
				RouteCompanionsFragment companionsFragment = new RouteCompanionsFragment();
				companionsFragment.setArguments(args);
				fragment = companionsFragment;
				break;
			case 2:
				RouteMapFragment mapFragment = new RouteMapFragment();
				mapFragment.setArguments(args);
				fragment = mapFragment;
		}

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Indexes tabTitles directly; a position outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		return this.context.getString(this.tabTitles[position]);
	}

}
