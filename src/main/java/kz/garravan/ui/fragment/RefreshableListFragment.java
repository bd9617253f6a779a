/*
 * Base for list screens with pull-to-refresh: it wires a vertical RecyclerView with an empty view
 * inside a MultiSwipeRefreshLayout next to a central progress bar, and switches between progress
 * and content. Each new view starts in the progress state, and subclasses call showContent or
 * showContentImmediately once data is ready. A pull is allowed only while the app bar is fully
 * expanded; it turns on the spinner and calls the subclass's loadData, and subclasses turn the
 * spinner off with setRefreshing(false). The sync and loader-error hooks are no-ops by default.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;

import kz.garravan.R;
import kz.garravan.domain.loader.BaseSyncLoader;
import kz.garravan.ui.widget.MultiSwipeRefreshLayout;
import kz.garravan.ui.widget.RecyclerView;

/**
 * This is base class for fragments with a SwipeRefreshLayout.
 */
public abstract class RefreshableListFragment extends BaseSyncFragment
        implements AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = RefreshableListFragment.class.getSimpleName();
    private MultiSwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * The platform's medium animation duration in milliseconds, used for the content fade-in.
     */
    private int animDuration;
    /**
     * True only when the fragment was created without saved state, so restored screens skip the
     * fade.
     */
    private boolean freshStart;
    /**
     * Records whether content or progress is showing; callers read it through isContentShown.
     */
    private boolean contentShown;

    @Override
    protected void onSyncSuccess(String action, Bundle data) {
        //stub implementation
    }

    @Override
    protected void onSyncFailure(String action, Bundle data) {
        // null implementation
    }

    @Override
    protected void handleLoaderState(Loader loader) {
        // An auth error takes priority and finishes the host; a data error goes to
        // onLoaderDataError, which does nothing unless a subclass overrides it. The loader must
        // be a BaseSyncLoader or the cast throws.
        if (((BaseSyncLoader) loader).getAuthError()) {
            notifyHostUnauthorized();
        } else if (((BaseSyncLoader) loader).getDataError()) {
            onLoaderDataError(loader);
        }
    }

    @Override
    protected void onLoaderDataError(Loader loader) {
        //null implementation
    }

    /**
     * Shows the list, fading it in on a fresh start when requested.
     */
    public void showContent(boolean animate) {
        contentShown = true;
        // The fade runs only when it is requested and on a fresh start: the list is made fully
        // transparent, made visible, then animated from alpha 0 to 1 over animDuration. Otherwise
        // the list and the progress bar switch at once.
        if (animate && freshStart) {
            progressBar.setVisibility(View.INVISIBLE);
            ViewCompat.setAlpha(swipeRefresh, 0.0f);
            swipeRefresh.setVisibility(View.VISIBLE);
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(swipeRefresh);
            animator.alpha(1.0f).setDuration(animDuration).start();
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show the progress bar
     */
    public void showProgress() {
        // The list is hidden with INVISIBLE rather than GONE, so it keeps its place in the layout.
        contentShown = false;
        swipeRefresh.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showContentImmediately() {
        this.showContent(false);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public boolean isContentShown() {
        return contentShown;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        freshStart = savedInstanceState == null;
    }

    /**
     * Pull to refresh is only allowed while the app bar is fully expanded.
     */
    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
        // verticalOffset is 0 only when the app bar is fully expanded; any scroll of it, for
        // example -40, disables the pull gesture.
        swipeRefresh.setEnabled(verticalOffset == 0);
    }

    @Override
    public void onRefresh() {
        // The spinner is set before loadData, so it is already on when a subclass defers its work,
        // as the companions screen does by 500 ms.
        swipeRefresh.setRefreshing(true);
        loadData();
    }

    /**
     * Called on pull-to-refresh; implementations start fetching and later clear the spinner.
     */
    public abstract void loadData();

    @Override
    public void onViewCreated(final View v, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        // Tells the RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        emptyView = v.findViewById(android.R.id.empty);
        recyclerView.setEmptyView(emptyView);
        // The empty view is handed to the RecyclerView and starts invisible.
        emptyView.setVisibility(View.INVISIBLE);
        swipeRefresh = (MultiSwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.garravan_color_light_1, R.color.garravan_color_light_2,
                R.color.garravan_color_dark_1, R.color.garravan_color_dark_2);
        swipeRefresh.setOnRefreshListener(this);
        // Registers the list and empty view ids as the layout's swipeable children.
        swipeRefresh.setSwipeableChildren(android.R.id.list, android.R.id.empty);
        // Every new view begins in the progress state, until a subclass shows the content.
        showProgress();
    }

    public void setRefreshing(final boolean isRefreshing) {
        swipeRefresh.setRefreshing(isRefreshing);
    }
}
