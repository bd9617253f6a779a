/*
 * Three-tab pager for ProfileUserActivity: about, photos and routes. tabTitles supplies the
 * titles, and its length is the page count. Each new fragment receives a fresh copy of the
 * activity's intent extras as its arguments, so all tabs see the same extras. Fragments that
 * implement AppBarLayout.OnOffsetChangedListener are subscribed to the activity's appBar when
 * instantiated and unsubscribed when destroyed. This means no destroyed page stays registered for
 * collapse events, while the cached base adapter manages the fragments themselves.
 */
package kz.garravan.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import kz.garravan.R;
import kz.garravan.ui.adapter.CachedFragmentAdapter;
import kz.garravan.ui.fragment.BaseSyncFragment;
import kz.garravan.ui.fragment.ProfileFragment;
import kz.garravan.ui.fragment.UserPhotosFragment;
import kz.garravan.ui.fragment.UserRoutesFragment;

class ProfileUserPagerAdapter extends CachedFragmentAdapter {
    final ProfileUserActivity activity;
    private Context context;
    private int[] tabTitles;

    public ProfileUserPagerAdapter(ProfileUserActivity profileUserActivity, FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        // The order here must match the cases in getItem: index 0 is about, 1 is photos, 2 is
        // routes.
        tabTitles = new int[]{R.string.about, R.string.photos, R.string.routes};
        activity = profileUserActivity;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // Fragments without the listener interface are simply passed on to the base class.
        if (obj instanceof AppBarLayout.OnOffsetChangedListener) {
            AppBarLayout.OnOffsetChangedListener onoffsetchangedlistener = (AppBarLayout.OnOffsetChangedListener) obj;
            activity.appBar.removeOnOffsetChangedListener(onoffsetchangedlistener);
        }
        // Unsubscribing happens before the base class destroys the page, while the fragment is
        // still at hand.
        super.destroyItem(viewGroup, i, obj);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int i) {
        Bundle bundle = new Bundle();
        // Extras can be null for a bare intent; the fragment then gets an empty bundle.
        if (activity.getIntent().getExtras() != null) {
            bundle.putAll(activity.getIntent().getExtras());
        }
        // Positions outside 0 to 2 leave this null. getCount keeps the pager from asking for them.
        BaseSyncFragment baseFragment = null;
        switch (i) {
            case 0:
                {
                    ProfileFragment profilefragment = new ProfileFragment();
                    profilefragment.setArguments(bundle);
                    baseFragment = profilefragment;
                }
                break;
            case 1:
                {
                    UserPhotosFragment userphotosfragment = new UserPhotosFragment();
                    userphotosfragment.setArguments(bundle);
                    baseFragment = userphotosfragment;
                }
                break;
            case 2:
                {
                    UserRoutesFragment userroutesfragment = new UserRoutesFragment();
                    userroutesfragment.setArguments(bundle);
                    baseFragment = userroutesfragment;
                }
                break;
        }

        return baseFragment;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // The position indexes tabTitles directly, so anything outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return context.getString(tabTitles[i]);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // The base class may hand back an existing cached fragment rather than a new one. Either
        // way it is subscribed here.
        Object obj = super.instantiateItem(viewGroup, i);
        if (obj instanceof AppBarLayout.OnOffsetChangedListener) {
            AppBarLayout.OnOffsetChangedListener onoffsetchangedlistener = (AppBarLayout.OnOffsetChangedListener) obj;
            activity.appBar.addOnOffsetChangedListener(onoffsetchangedlistener);
        }
        return obj;
    }

}
