/*
 * Base for list fragments that have two pull-to-refresh layouts, one around the content and one
 * around the empty view, and both report refreshes to this fragment. onViewCreated looks up both
 * layouts and the content view, so the other methods may only run after it. Pulling to refresh
 * works only while the app bar is fully expanded. Showing content either makes it visible at once
 * or schedules a delayed fade or slide-in through ShowContentRunnable.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import kz.garravan.R;

public abstract class AppBarSwipeFragment extends BaseSyncListFragment
        implements AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = AppBarSwipeFragment.class.getSimpleName();

    View contentView;
    boolean useSlideAnimation = false;
    private SwipeRefreshLayout swipeRefresh;
    private SwipeRefreshLayout emptySwipeRefresh;

    /**
     * While this is true, showContent takes the delayed, animated path.
     */
    private boolean firstLoad = true;

    private void showContentDelayed() {
        // Only schedules the reveal when the content is not already visible, so calls made while
        // it is showing start no animation.
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.postDelayed(new ShowContentRunnable(this), 50);
        }
    }

    public void setRefreshing(boolean refreshing) {
        // Both spinners are kept in step, because either layout may be the one on screen.
        swipeRefresh.setRefreshing(refreshing);
        emptySwipeRefresh.setRefreshing(refreshing);
    }

    public void hideContent() {
        contentView.setVisibility(View.INVISIBLE);
    }

    public void showContent() {
        if (useSlideAnimation || firstLoad) {
            showContentDelayed();
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the app bar is fully expanded. At any other offset both layouts
        // ignore pull gestures, so scrolling the bar back does not trigger a refresh.
        swipeRefresh.setEnabled(verticalOffset == 0);
        emptySwipeRefresh.setEnabled(verticalOffset == 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.swipe_content);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(R.color.blue,
                R.color.green, R.color.yellow, R.color.red);

        // The list's empty view is itself a SwipeRefreshLayout, so a refresh can be pulled even
        // when the list has no items.
        emptySwipeRefresh = (SwipeRefreshLayout) view.findViewById(android.R.id.empty);
        emptySwipeRefresh.setOnRefreshListener(this);
        emptySwipeRefresh.setColorScheme(R.color.blue,
                R.color.green, R.color.yellow, R.color.red);
    }
}
