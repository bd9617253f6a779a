/*
 * Pager adapter for the companions screen, with four fixed pages whose titles come from tabTitles.
 * Each page fragment receives the activity's intent extras as its arguments. Page objects are
 * registered as offset listeners on the activity's app bar when instantiated and unregistered when
 * destroyed, so only live pages receive app bar offset changes.
 */
package kz.garravan.ui.activity;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import kz.garravan.R;
import kz.garravan.ui.fragment.CompanionsFragment;
import kz.garravan.ui.fragment.HistoryRequestsFragment;
import kz.garravan.ui.fragment.MyRequestsFragment;
import kz.garravan.ui.fragment.RefreshableListFragment;
import kz.garravan.ui.fragment.RequestListFragment;

class CompanionsPagerAdapter extends FragmentStatePagerAdapter
{
    final CompanionsActivity activity;
    private Context context;

    /**
     * String resource ids indexed by page position. The array length must match getCount, which is
     * 4, or getPageTitle goes out of bounds.
     */
    private int[] tabTitles = new int[] {
            R.string.companions,
            R.string.requests_recipient,
            R.string.requests_sender,
            R.string.requests_archive
    };

    public CompanionsPagerAdapter(CompanionsActivity activity, FragmentManager fm, Context context)
    {
        super(fm);
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Every page object must implement AppBarLayout.OnOffsetChangedListener, or the cast
        // throws. The listener is removed before super.destroyItem, so the app bar stops calling a
        // page that is being torn down.
        AppBarLayout.OnOffsetChangedListener listener = (AppBarLayout.OnOffsetChangedListener)object;
        activity.appBarLayout.removeOnOffsetChangedListener(listener);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount()
    {
        return 4;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Positions outside 0 to 3 return null; getCount keeps the pager within that range.
        RefreshableListFragment r = null;
        switch (position) {
            case 0:
                r = new CompanionsFragment();
                r.setArguments(activity.getIntent().getExtras());
                break;
            case 1:
                r = new MyRequestsFragment();
                r.setArguments(activity.getIntent().getExtras());
                break;
            case 2:
                r = new HistoryRequestsFragment();
                r.setArguments(activity.getIntent().getExtras());
                break;
            case 3:
                r = new RequestListFragment();
                r.setArguments(activity.getIntent().getExtras());
                break;
        }

        return r;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return context.getString(tabTitles[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // super can return a fragment restored from saved state instead of a new one from getItem.
        // Registering here covers both cases.
        Object listener = super.instantiateItem(container, position);
        activity.appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) listener);
        return listener;
    }
}
