/*
 * Event detail screen. It loads an Event by the "event_id" extra, shows its pages in tabs and
 * reflects whether location tracking is running for this event. initViews reads the id and starts
 * loader 0. The finished EventLoader result goes through onEventLoaded, which builds the pager via
 * revealContent, so no pager adapter exists until loading succeeds. A broadcast receiver
 * registered only between onResume and onPause listens for tracking start and stop actions.
 * onResume also calls refreshTrackingUI to re-check the tracking service. Page 2 holds the
 * tracking fragment, and tab 1 shows a visitor count.
 */
package kz.garravan.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.Toast;

import kz.garravan.R;
import kz.garravan.domain.loader.EventLoader;
import kz.garravan.domain.model.Event;
import kz.garravan.ui.fragment.BaseTrackingFragment;
import kz.garravan.ui.fragment.ItemCountListener;
import kz.garravan.util.AppUtils;
import kz.garravan.util.NotificationHelper;
import kz.garravan.util.TrackingController;
import kz.garravan.util.ViewAnimations;

public class EventDetailActivity extends AbstractNavigationActivity implements ViewPager.OnPageChangeListener, ItemCountListener, LoaderManager.LoaderCallbacks {

	static final String TAG = EventDetailActivity.class.getSimpleName();

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private EventDetailPagerAdapter pagerAdapter;
	/**
	 * Set when the intent carries "from_cashe" and handed to EventLoader.
	 */
	private boolean fromCache;

	private View progressBar;

	long eventId;
	Event event;
	private EventDetailReceiver trackingReceiver;

	LinearLayout titleContainer;
	Chronometer timer;

	/**
	 * Whether the timer UI is currently shown for this event. It is kept in step by
	 * refreshTrackingUI.
	 */
	boolean tracking = false;

	public EventDetailActivity() {
	}

	private void revealContent(boolean animate) {

		// In the animated path, the pager and tabs start fully transparent. The progress bar fades
		// out over 1000 ms, then both fade in over 500 ms after a 1000 ms delay, so content
		// appears only once the spinner is gone.
		if (animate) {
			ViewCompat.setAlpha(viewPager, 0);
			ViewCompat.setAlpha(tabLayout, 0);
			setupPager();
			ViewCompat.animate(progressBar).setDuration(1000).alpha(0).start();
			ViewCompat.animate(viewPager).setDuration(500).alpha(1).setStartDelay(1000).start();
			ViewCompat.animate(tabLayout).setDuration(500).alpha(1).setStartDelay(1000).start();
		} else {
			setupPager();
		}
	}

	/**
	 * Starts the chronometer from the tracking start time stored by TrackingController. Without
	 * animation it adds top padding to the title block and shows the timer at once. Otherwise the
	 * title fades out and EventDetailShowListener finishes the change.
	 */
	void showTrackingUI(boolean animate) {
		Log.d(TAG, "showTrackingUI");
		long startedTime = TrackingController.getStartedTime(getTwApplication());

		timer.start();
		timer.setBase(startedTime);

		if (animate) {
			ViewAnimations.fadeOut(titleContainer, new EventDetailShowListener(this));
		} else {
			titleContainer.setPadding(0, (int) getResources().getDimension(R.dimen.default_normal_margin), 0, 0);
			timer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reverses showTrackingUI: no padding, the timer is hidden and stopped. The animated path
	 * defers to EventDetailHideListener after the fade.
	 */
	final void hideTrackingUI(boolean animate) {
		Log.d(TAG, "hideTrackingUI");

		if (animate) {
			ViewAnimations.fadeOut(titleContainer, new EventDetailHideListener(this));
		} else {
			titleContainer.setPadding(0, 0, 0, 0);
			timer.setVisibility(View.GONE);
			timer.stop();
		}
	}

	private void initViews() {

		// A missing id defaults to 0, which fails the check below and closes the screen without
		// starting a loader.
		eventId = getIntent().getLongExtra("event_id", 0);
		tracking = isTrackingThisEvent();

		timer = (Chronometer) findViewById(R.id.timer);
		titleContainer = (LinearLayout) findViewById(R.id.title_container);

		// Timer and title views are looked up just above, so they are ready when show or hide
		// touches them.
		if (tracking) {
			showTrackingUI(false);
		} else {
			hideTrackingUI(false);
		}

		fromCache = getIntent().hasExtra("from_cashe");

		progressBar = findViewById(R.id.progress_bar);
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);

		if (eventId>0) {
        	getSupportLoaderManager().initLoader(0, null, this);
        } else {
        	finish();
        }
	}

	private void setupPager() {

		Log.d(TAG, "setupPager");

		pagerAdapter = new EventDetailPagerAdapter(this, getSupportFragmentManager(), this);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to three pages on each side of the current one alive, so the tracking fragment
		// stays reachable from the adapter.
		viewPager.setOffscreenPageLimit(3);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(this);

		// An intent asking to start tracking at once jumps to the tracking tab as soon as the
		// pager exists.
		if (getIntent().hasExtra("tracking_immediately")) {
			showTrackingTab();
		}
	}
	
	/**
	 * Every case where this event is being tracked shows the timer. Any other state hides it and
	 * clears the flag. Called on each resume, so changes made while paused are picked up.
	 */
	private void refreshTrackingUI() {
		if (!tracking && isTrackingThisEvent()) {
			tracking = true;
			showTrackingUI(false);
		} else if (tracking && isTrackingThisEvent()) {
			showTrackingUI(false);
		} else {
			tracking = false;
			hideTrackingUI(false);
		}
	}

	private boolean isTrackingThisEvent() {
		// True only when the tracking service is running and the event it started with equals this
		// screen's id. An id of -1 never matches.
		return TrackingController.isTrackingServiceRunning(this) && (eventId != -1 && eventId==TrackingController.getStartedEventId(this));
	}

	/**
	 * Page 2 is the tracking page. If the adapter already holds its fragment, the fragment is
	 * asked to start tracking.
	 */
	private void showTrackingTab() {	
	    viewPager.setCurrentItem(2);
	    BaseTrackingFragment f = pagerAdapter.getMapFragment();
	    if (f!=null) {
	        f.requestStartTracking();
	    }
	}
	
	public void onEventLoaded(Loader loader, Event event) {
    	
    	Log.d(TAG, "onLoadFinished event="+event);
    	
    	// A null result shows a load error toast and closes the screen.
    	if (event!=null) {
    		this.event = event;
        	revealContent(true);
    	} else {
    		
			Toast.makeText(this, R.string.http_load_error, Toast.LENGTH_SHORT).show();
    		finish();
    	}
    }

	@Override
	public void onItemCountChanged(int i) {

		String pagerTitle = getString(R.string.events_visitors);

		if (i > 0) {
			tabLayout.getTabAt(1).setText(pagerTitle + " (" + i + ")");
		} else {
			tabLayout.getTabAt(1).setText(pagerTitle);
		}
	}

	@Override
	protected void setupToolbar() {

		super.setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * When isMultiActivityTask reports true, this just finishes. Otherwise it first starts
	 * EventsActivity on navigation index 2, reusing an existing top instance, so leaving does not
	 * empty the task.
	 */
	@Override
	public void closeActivity() {

		Log.d(TAG, "onHomeSelected");

		if (AppUtils.isMultiActivityTask(this)) {
			finish();
		} else {
			startActivity(new Intent(this, EventsActivity.class).putExtra("navigation_index", 2).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_event_detail);
		setupToolbar();
		initViews();

		Intent hostIntent = getIntent();

		// Opening from a notification cancels that notification by the id in the extras.
		if (hostIntent.hasExtra("notification_id")) {
			int notifId = hostIntent.getIntExtra("notification_id", -1);
			NotificationHelper.cancelNotification(this, notifId);
		}
	}

	@Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new EventLoader(this, eventId, fromCache);
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
    	
    	onEventLoaded(loader, (Event) data);
    }
    
    @Override
    public void onLoaderReset(Loader loader) {
    }

	@Override
	protected void onNewIntent(Intent data) {

		Log.d(TAG, "onNewIntent " + data.getExtras());

		super.onNewIntent(data);
		// Replaces the stored intent so later getIntent calls, such as the one in setupPager, see
		// the new extras.
		setIntent(data);

		if (data.hasExtra("notification_id")) {
			int notifId = data.getIntExtra("notification_id", -1);
			Log.d(TAG, "onNewIntent notifId=" + notifId);
			NotificationHelper.cancelNotification(this, notifId);
		}

		// A different event id, or a missing one (-1), starts a fresh instance of this activity.
		// The extras are copied and "from_cashe" is added so the loader reads from the cache. The
		// same id only jumps to tracking if asked.
		long newEventId = data.getLongExtra("event_id", -1);

		if (eventId != newEventId) {
			Intent intent = new Intent();
			intent.setClass(this, EventDetailActivity.class);
			intent.putExtras(data);
			intent.putExtra("from_cashe", true);
			startActivity(intent);
		} else {
			if (data.hasExtra("tracking_immediately")) {
				showTrackingTab();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int pos) {
		Log.d(TAG, "onPageSelected "+pos);
		// Tells the tracking fragment whether page 2 is on screen, so it knows when it is visible.
		BaseTrackingFragment f = pagerAdapter.getMapFragment();
		if (f!=null) {
			f.setPageVisible(pos==2);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Unregistered and nulled on pause, so onResume can register a fresh receiver without
		// double registration.
		if (trackingReceiver != null) {
			unregisterReceiver(trackingReceiver);
			trackingReceiver = null;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (trackingReceiver == null) {
			IntentFilter filter = new IntentFilter();
			// Both tracking broadcasts go to EventDetailReceiver, which gets this activity to
			// update the UI.
			filter.addAction("kz.garravan.ACTION_TRACKING_STOPED");
			filter.addAction("kz.garravan.ACTION_TRACKING_STARTED");

			trackingReceiver = new EventDetailReceiver(this);
			registerReceiver(trackingReceiver, filter);
		}

		refreshTrackingUI();
	}
}
