/*
 * Supplies the three pages of the event detail screen: details, visitors and map. Each page is
 * built by its fragment's newInstance from the activity's current event. getCount reports no pages
 * while the activity's event is null, so nothing is created until an event is present and the
 * adapter is told its data changed. Page positions line up with titleIds, and getMapFragment asks
 * the base adapter for the fragment at position 2.
 */
package kz.garravan.ui.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import kz.garravan.R;
import kz.garravan.ui.adapter.CachedFragmentAdapter;
import kz.garravan.ui.fragment.BaseSyncFragment;
import kz.garravan.ui.fragment.BaseTrackingFragment;
import kz.garravan.ui.fragment.EventDetailFragment;
import kz.garravan.ui.fragment.EventMapFragment;
import kz.garravan.ui.fragment.EventVisitorsFragment;

class EventDetailPagerAdapter extends CachedFragmentAdapter {
    final EventDetailActivity activity;
    private Context context;
    /**
     * Indexed directly by page position (0 details, 1 visitors, 2 map), the same order getItem
     * uses.
     */
    private int[] titleIds = new int[]{R.string.events_details,
            R.string.events_visitors,
            R.string.map};

    public EventDetailPagerAdapter(EventDetailActivity eventDetailActivity,
                                   FragmentManager fm, Context context) {
        super(fm);
        activity = eventDetailActivity;
        this.context = context;
    }

    public BaseTrackingFragment getMapFragment() {
        return (BaseTrackingFragment) getFragment(2);
    }

    @Override
    public int getCount() {
        // Zero pages while the event is missing; three once it is set.
        return activity.event == null ? 0 : 3;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(EventDetailActivity.TAG, "getItem " + position);
        BaseSyncFragment fragment = null;
        switch (position) {
            case 0:
                fragment = EventDetailFragment.newInstance(activity.event);
                break;
            case 1:
                fragment = EventVisitorsFragment.newInstance(activity.event);
                break;
            case 2:
                fragment = EventMapFragment.newInstance(activity.event);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int visitors = activity.event != null ? activity.event.getVisitors().length : 0;
        // Only the visitors tab shows a count, and only when there is at least one visitor; for
        // example, four visitors append " (4)" to its title.
        if (position == 1 && activity.event.getVisitors().length > 0)
            return context.getString(titleIds[position]) + " (" + visitors + ")";
        return context.getString(titleIds[position]);
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
