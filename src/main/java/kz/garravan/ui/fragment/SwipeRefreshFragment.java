/*
 * Base for sync fragments whose whole content sits in one pull-to-refresh layout, found in
 * onViewCreated and connected to this fragment as its refresh listener. That layout is also the
 * content container: hideContent makes it invisible, and showContent reveals it, animated through
 * ShowSwipeRunnable on the first load or whenever sliding is enabled.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import kz.garravan.R;
import kz.garravan.domain.loader.BaseSyncLoader;

public abstract class SwipeRefreshFragment extends BaseSyncFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    boolean useSlideAnimation = false;

    protected SwipeRefreshLayout swipeRefresh;

    /**
     * Cleared by the first showContent call, so later calls without sliding make the layout
     * visible directly.
     */
    private boolean firstLoad = true;

    private void showContentDelayed() {
        // No animation is scheduled if the layout is already visible. Otherwise the reveal starts
        // 50 ms after this call.
        if (swipeRefresh.getVisibility() != View.VISIBLE) {
            swipeRefresh.postDelayed(new ShowSwipeRunnable(this), 50);
        }
    }

    public void hideContent() {
        swipeRefresh.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void handleLoaderState(Loader loader) {
        if (((BaseSyncLoader) loader).getAuthError()) {
            notifyHostUnauthorized();
        } else if (((BaseSyncLoader) loader).getDataError()) {
            onLoaderDataError(loader);
        }
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
    }

    public void showContent() {
        // Example: with useSlideAnimation false, the first call fades the layout in after 50 ms,
        // and the second call shows it at once.
        if (useSlideAnimation || firstLoad) {
            firstLoad = false;
            showContentDelayed();
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLoaderDataError(Loader loader) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(R.color.blue,
                R.color.green, R.color.yellow, R.color.red);
    }

}
