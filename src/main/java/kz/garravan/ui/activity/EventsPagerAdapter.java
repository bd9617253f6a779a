/*
 * Provides the three list pages of the events screen: all events, invites and my events, in that
 * position order. Every page fragment receives a copy of the activity's launch intent extras as
 * its arguments. instantiateItem and destroyItem pair up adding and removing each page fragment as
 * an app bar offset listener, so only pages the adapter currently holds get offset changes.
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
import kz.garravan.ui.fragment.EventsAllFragment;
import kz.garravan.ui.fragment.EventsMyFragment;
import kz.garravan.ui.fragment.InvitesFragment;
import kz.garravan.ui.fragment.RefreshableListFragment;

class EventsPagerAdapter extends CachedFragmentAdapter {
    final EventsActivity activity;
    private Context context;
    private int[] titleIds = new int[]{R.string.events_all,
            R.string.invites,
            R.string.events_my};

    public EventsPagerAdapter(EventsActivity eventsActivity,
                              FragmentManager fm, Context context) {
        super(fm);
        activity = eventsActivity;
        this.context = context;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(EventsActivity.logTag, "destroyItem " + position);
        // Every page from getItem is a RefreshableListFragment, so this cast holds for all three
        // positions.
        RefreshableListFragment fragment =
                (RefreshableListFragment) object;
        // stop listening to app bar offset changes.
        activity.appBarLayout.removeOnOffsetChangedListener(fragment);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(EventsActivity.logTag, "getItem " + position);
        RefreshableListFragment fragment = null;
        // A fresh Bundle per call keeps the fragments from sharing one arguments object; with no
        // intent extras the arguments stay empty.
        Bundle args = new Bundle();
        if (activity.getIntent().getExtras() != null) {
            args.putAll(activity.getIntent().getExtras());
        }
        switch (position) {
            case 0:
                fragment = new EventsAllFragment();
                fragment.setArguments(args);
                break;
            case 1:
                fragment = new InvitesFragment();
                fragment.setArguments(args);
                break;
            case 2:
                fragment = new EventsMyFragment();
                fragment.setArguments(args);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titleIds[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(EventsActivity.logTag, "instantiateItem " + position);
        RefreshableListFragment fragment = (RefreshableListFragment)
                super.instantiateItem(container, position);
        // listen to app bar offset changes.
        activity.appBarLayout.addOnOffsetChangedListener(fragment);
        return fragment;
    }

}
