/*
 * Two-tab pager for RoutesActivity, with active routes on the first tab and hidden routes on the
 * second. Both tabs are RoutesListFragment subclasses. Each fragment is subscribed to the
 * activity's appBar offset changes in instantiateItem and unsubscribed in destroyItem, so only
 * pages the pager holds receive collapse events. Every new fragment gets a fresh copy of the
 * activity's intent extras as arguments, or an empty bundle when there are none.
 */
package kz.garravan.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ViewGroup;

import kz.garravan.R;
import kz.garravan.ui.adapter.CachedFragmentAdapter;
import kz.garravan.ui.fragment.ActiveRoutesFragment;
import kz.garravan.ui.fragment.HiddenRoutesFragment;
import kz.garravan.ui.fragment.RoutesListFragment;

class RoutesPagerAdapter extends CachedFragmentAdapter {
	final RoutesActivity activity;
	private Context context;
	private int[] tabTitles;

	public RoutesPagerAdapter(RoutesActivity activity, FragmentManager manager, Context context) {
		super(manager);
		// The order here must match getItem: 0 is active, 1 is hidden.
		this.tabTitles = new int[] {R.string.menu_routes_active, R.string.menu_routes_hidden};
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(RoutesActivity.TAG, "destroyItem " + position);
		// The cast relies on getItem producing only RoutesListFragment pages.
		RoutesListFragment fragment = (RoutesListFragment) object;
		this.activity.appBar.removeOnOffsetChangedListener(fragment);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return this.tabTitles.length;
	}

	@Override
	public Fragment getItem(int position) {
        Log.d(RoutesActivity.TAG, "getItem " + position);
		Bundle args = new Bundle();
		if (this.activity.getIntent().getExtras() != null) {
			args.putAll(this.activity.getIntent().getExtras());
		}

		RoutesListFragment fragment = null;
        // There is no default case, so positions other than 0 or 1 return null. getCount keeps the
        // pager within those two.
        switch (position) {
            case 0:
            ActiveRoutesFragment activeFragment = new ActiveRoutesFragment();
            activeFragment.setArguments(args);
            fragment = activeFragment;
            break;
            case 1:
            HiddenRoutesFragment hiddenFragment = new HiddenRoutesFragment();
            hiddenFragment.setArguments(args);
            fragment = hiddenFragment;
        }

        return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.context.getString(this.tabTitles[position]);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        Log.d(RoutesActivity.TAG, "instantiateItem " + position);
		// The base class may return an existing cached fragment; it is subscribed again either
		// way.
		RoutesListFragment fragment = (RoutesListFragment) super.instantiateItem(container, position);
		this.activity.appBar.addOnOffsetChangedListener(fragment);
		return fragment;
	}

}
