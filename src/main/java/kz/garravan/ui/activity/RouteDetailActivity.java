/*
 * Shows one route's details in a tabbed ViewPager and shows or hides a tracking panel, a running
 * chronometer plus a padded title. The panel follows whether the tracking service is running for
 * this route. The route id comes from the "route_id" extra and is -1 when that extra is missing.
 * Tracking state is worked out in initViews and again on every resume. A receiver is active only
 * between onResume and onPause and listens for tracking start and stop actions. Page index 2 is
 * the tracking page: the activity can jump to it on request and tells its fragment whether it is
 * visible.
 */
package kz.garravan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import kz.garravan.R;
import kz.garravan.ui.fragment.BaseTrackingFragment;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;
import kz.garravan.util.TrackingController;
import kz.garravan.util.ViewAnimations;

public class RouteDetailActivity extends AbstractNavigationActivity implements ViewPager.OnPageChangeListener {

    static final String TAG = RouteDetailActivity.class.getSimpleName();

    /**
     * The {@link ViewPager} that will display the object collection.
     */
    ViewPager pager;

    private TabLayout tabLayout;

    private RouteDetailPagerAdapter navigationAdapter;

    /**
     * True while the tracking panel is shown. It is recomputed in initViews and refreshTrackingUI.
     */
    boolean tracking = false;

    /**
     * A value of -1 means no route; isTrackingRoute never treats -1 as the tracked route.
     */
    long routeId;

    LinearLayout titleContainer;
    Chronometer timer;

    /**
     * Set only by whether the extra exists, so an extra with the value false still counts as true
     * here.
     */
    private boolean trackingImmediately;

    /**
     * Registered in onResume and unregistered in onPause, so it gets broadcasts only while this
     * screen is in the foreground.
     */
    private final BroadcastReceiver trackingReceiver = new RouteTrackingReceiver(this);

    /**
     * A handler for showing the tracking panel
     */

    void showTrackingUI(boolean withAnim) {
        // The chronometer base is the stored start time, so the display counts from when tracking
        // began, not from when the screen opened. With animation, the title fades out and the
        // listener finishes the change. Without animation, top padding and the timer are applied
        // at once.
        Log.d(TAG, "showTrackingUI");
        long startedTime = TrackingController.getStartedTime(getTwApplication());
        timer.start();
        timer.setBase(startedTime);
        if (withAnim) {
            ViewAnimations.fadeOut(titleContainer, new RouteDetailShowAnimListener(this));
        } else {
            titleContainer.setPadding(0, (int) getResources().getDimension(R.dimen.default_normal_margin), 0, 0);
            timer.setVisibility(View.VISIBLE);
        }
    }

    void hideTrackingUI(boolean withAnim) {
        // The no-animation branch also stops the chronometer, so the hidden timer stops updating.
        Log.d(TAG, "hideTrackingUI");
        if (withAnim) {
            ViewAnimations.fadeOut(titleContainer, new RouteDetailHideAnimListener(this));
        } else {
            titleContainer.setPadding(0, 0, 0, 0);
            timer.setVisibility(View.GONE);
            timer.stop();
        }
    }

    private void initViews() {

        trackingImmediately = getIntent().hasExtra("tracking_immediately");

        routeId = getIntent().getLongExtra("route_id", -1);
        tracking = isTrackingRoute();

        timer = (Chronometer) findViewById(R.id.timer);
        titleContainer = (LinearLayout) findViewById(R.id.title_container);

        // Applied without animation because the screen is still being built.
        if (tracking) {
            showTrackingUI(false);
        } else {
            hideTrackingUI(false);
        }


        pager = (ViewPager) findViewById(R.id.pager);

        Log.d(TAG, "mNavigationAdapter = " + navigationAdapter);

        navigationAdapter = new RouteDetailPagerAdapter(
                this, getSupportFragmentManager(), this);

        pager.setAdapter(navigationAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        // Index 2 is the page this class treats as the tracking page everywhere.
        if (trackingImmediately) {
            pager.setCurrentItem(2);
        }

        // Added after the jump to page 2, so that jump does not reach onPageSelected through this
        // listener.
        pager.addOnPageChangeListener(this);

        // Runs RouteDetailPagerRunnable on the pager's thread one second (1000 ms) later.
        pager.postDelayed(new RouteDetailPagerRunnable(this), 1000);
    }

    private void refreshTrackingUI() {

        // There are three cases. If tracking has just started, set the flag and show the panel. If
        // it is still running, show the panel again so the timer base is set from the stored start
        // time again. Otherwise clear the flag and hide the panel.
        if (!tracking && isTrackingRoute()) {
            tracking = true;
            showTrackingUI(false);
        } else if (tracking && isTrackingRoute()) {
            showTrackingUI(false);
        } else {
            tracking = false;
            hideTrackingUI(false);
        }
    }

    private boolean isTrackingRoute() {
        // True only when the service is running, a real route id is set, and that id equals the
        // route whose tracking was started.
        return TrackingController.isTrackingServiceRunning(this) &&
                routeId != -1 && routeId == TrackingController.getStartedRouteId(this);
    }

    @Override
    protected void applyStatusBarColor() {
        super.applyStatusBarColor();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void closeActivity() {
        Log.d(TAG, "onHomeSelected");
        // If other activities sit in the task, the activity simply finishes. Otherwise it first
        // starts RoutesActivity with SINGLE_TOP, so the routes list remains after this screen
        // closes.
        if (AppUtils.isMultiActivityTask(this)) {
            finish();
        } else {
            startActivity(new Intent(this, RoutesActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_route_detail);
        setupToolbar();
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        long routeId = intent.getLongExtra("route_id", -1);
        boolean trackingImmediately = intent.getBooleanExtra("tracking_immediately", false);

        // A different id, including -1 from a missing extra, reopens the detail screen through
        // IntentNavigator and keeps the current intent. The same id replaces the intent and may
        // jump to the tracking page. Unlike initViews, the jump here uses the boolean value of the
        // extra.
        if (this.routeId != routeId) {
            IntentNavigator.openRouteDetail(this, routeId);
            return;
        }
        setIntent(intent);
        if (trackingImmediately) {
            pager.setCurrentItem(2);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected " + position);

        // getFragment(2) can return null when that page has not been created, so visibility is
        // passed on only when the fragment exists.
        BaseTrackingFragment trackFragment = (BaseTrackingFragment) navigationAdapter.getFragment(2);
        if (trackFragment != null) {
            trackFragment.setPageVisible(position == 2);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(trackingReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("kz.garravan.ACTION_TRACKING_STOPED");
        filter.addAction("kz.garravan.ACTION_TRACKING_STARTED");
        registerReceiver(trackingReceiver, filter);

        // Rechecked on each resume because tracking may have started or stopped while the screen
        // was paused and the receiver was off.
        refreshTrackingUI();
    }
}
