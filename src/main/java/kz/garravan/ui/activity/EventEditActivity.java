/*
 * Drives a three-page wizard that creates or edits an event. Page 0 is EventDetailFragment2, page
 * 1 is EventPhotosFragment and page 2 is VisitorsListFragment, each swapped into R.id.content.
 * currentPage tracks the page, and goToNextPage and goToPreviousPage (PageCompleteListener
 * callbacks) replace the fragment, move the counter and rebuild the menu. An existing event is
 * fetched by EventLoader when the intent carries event_id; otherwise a blank Event is edited.
 * Completing page 2 runs saveEvent, which starts SyncRestService, and its outcome returns through
 * SyncResultReceiver to onResult.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import kz.garravan.R;
import kz.garravan.domain.loader.EventLoader;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventPhoto;
import kz.garravan.domain.model.EventVisitor;
import kz.garravan.service.ResultCallback;
import kz.garravan.service.SyncRestService;
import kz.garravan.service.SyncResultReceiver;
import kz.garravan.ui.fragment.BaseListFragment;
import kz.garravan.ui.fragment.EventDetailFragment2;
import kz.garravan.ui.fragment.EventPhotosFragment;
import kz.garravan.ui.fragment.PageCompleteListener;
import kz.garravan.ui.fragment.VisitorsListFragment;
import kz.garravan.util.AppUtils;

/**
 * Activity class for creating or editing an event. 
 * This activity consist 3 page, that responds to "Next" button.
 * 1. Main Event detail
 * 2. Photos of Event
 * 3. Invites and Visitors Event Selection
 * 
 */
public class EventEditActivity extends AbstractNavigationActivity
		implements LoaderCallbacks, ResultCallback, PageCompleteListener {
	private final static String logTag = EventEditActivity.class
			.getSimpleName();

	private ProgressBar progressBar;
	private Handler mainHandler;
	/**
	 * Page index in R.id.content, from 0 (details) to 2 (visitors); only goToNextPage and
	 * goToPreviousPage change it, and the menu and back handling read it.
	 */
	private int currentPage = 0;
	private SyncResultReceiver resultReceiver;
	private Event event;
	/**
	 * Read from the event_id extra in setupToolbar, which onCreate calls before testing it; 0
	 * means a new event, so an extra of 0 also opens a blank form.
	 */
	private long eventId;
	/**
	 * Working copies of the event's photos and visitors, given to the photo and visitor pages and
	 * written into event by saveEvent.
	 */
	private ArrayList photos = new ArrayList();
	private ArrayList visitors = new ArrayList();

	/**
	 * Only the save action is acted on: success hides the progress indicator and closes the
	 * activity.
	 */
	private void onResultSuccess(String action, Bundle resultData) {
		Log.d(logTag, "onResultSuccess action: " + action);
		if (action.equalsIgnoreCase("action_events_save")) {
			hideProgress();
			finish();
		}
	}

	/**
	 * A failed save keeps the activity open with the edits intact and shows an error toast.
	 */
	private void onResultFailed(String action, Bundle resultData) {
		Log.d(logTag, "onResultFailed action: " + action);
		if (action.equalsIgnoreCase("action_events_save")) {
			hideProgress();
			Toast.makeText(this, R.string.http_load_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The animated path fades the progress bar out and fades the fragment in; the plain path hides
	 * the bar at once. currentPage is not changed here.
	 */
	void showEventDetail(boolean animated) {
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		EventDetailFragment2 fragment = new EventDetailFragment2();
		Bundle args = new Bundle();
		args.putParcelable("event", event);
		fragment.setArguments(args);
		if (animated) {
			ViewCompat.animate(progressBar).alpha(0).start();
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.abc_fade_in, R.anim.slide_out_left)
					.replace(R.id.content, fragment).commit();

		} else {
			progressBar.setVisibility(View.INVISIBLE);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, fragment).commit();
		}
	}

	/**
	 * Next or Complete: the page in R.id.content, cast to BaseListFragment, hands its data on and
	 * calls goToNextPage. Nothing happens when the container is empty.
	 */
	final void nextPage() {
		BaseListFragment page = (BaseListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.content);
		if (page != null) {
			page.toNextPage();
		}
	}

	/**
	 * Back: the page in R.id.content hands its data on and calls goToPreviousPage.
	 */
	private void previousPage() {
		BaseListFragment page = (BaseListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.content);
		if (page != null) {
			page.toPreviousPage();
		}
	}

	/**
	 * Example: originals A (main) and B, current list A and C gives photos A, C and B flagged
	 * deleted, with A's id as the main id on both sides.
	 */
	private void saveEvent() {
		long originalMainPhotoId = -1, changedMainPhotoId = -1;
		Log.d(logTag, "original photo count = " + event.getPhotos());
		Log.d(logTag, "chnaged photo count = " + photos.size());
		final ArrayList origPhotos = new ArrayList(), changedPhotos = new ArrayList();
		if (event.getPhotos() != null)
			origPhotos.addAll(Arrays.asList(event.getPhotos()));
		changedPhotos.addAll(photos);
		// photos removed during editing are sent back marked as deleted
		for (EventPhoto photo : (ArrayList<EventPhoto>) origPhotos) {
			if (photo.isMain())
				originalMainPhotoId = photo.getPhotoId();
			if (!photos.contains(photo)) {
				// Flags the object taken from event's own photo array before that array is
				// replaced below.
				photo.setDeleted(true);
				changedPhotos.add(photo);
			}
		}
		// If several photos report isMain, the last one wins; with none, the id stays -1.
		for (EventPhoto photo : (ArrayList<EventPhoto>) changedPhotos) {
			if (photo.isMain())
				changedMainPhotoId = photo.getPhotoId();
		}
		event.setPhotos((EventPhoto[]) changedPhotos.toArray(new EventPhoto[changedPhotos
				.size()]));
		event.setVisitors((EventVisitor[]) visitors.toArray(new EventVisitor[visitors.size()]));
		showProgress(R.string.waiting);
		// A changed main id sends the plain event intent; an unchanged id, including both being
		// -1, is passed to eventWithPhotoIntent.
		if (changedMainPhotoId != originalMainPhotoId) {
			startService(SyncRestService.eventIntent(this, resultReceiver,
					"action_events_save", event));
		} else {
			startService(SyncRestService.eventWithPhotoIntent(this,
					resultReceiver, "action_events_save", event,
					changedMainPhotoId));
		}
	}

	/**
	 * Codes 0, 1 and 2 mean success, failure and unauthorized; any other code is ignored.
	 */
	@Override
	public void onResult(int resultCode, String action, Bundle resultData) {
		Log.d(logTag, "onReceiveResult " + action);
		if (resultCode == 2) {
			onUnauthorized();
		} else if (resultCode == 0) {
			onResultSuccess(action, resultData);
		} else if (resultCode == 1) {
			onResultFailed(action, resultData);
		}
	}

	/**
	 * On page 2 the save starts and currentPage stays 2, so after a failed save the visitors page
	 * and Complete remain.
	 */
	@Override
	public void goToNextPage(Bundle bundle) {
		Log.d(logTag, "onCompleted currentPage=" + currentPage);
		Fragment fragment = null;
		if (currentPage == 0) {
			fragment = new EventPhotosFragment();
			Bundle args = new Bundle();
			args.putParcelableArrayList("event_photos",
					photos);
			fragment.setArguments(args);
		} else if (currentPage == 1) {
			fragment = new VisitorsListFragment();
			Bundle args = new Bundle();
			args.putParcelableArrayList("event_visitors",
					visitors);
			fragment.setArguments(args);
		} else if (currentPage == 2) {
			saveEvent();
			return;
		}
		if (fragment != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right,
							R.anim.slide_out_left).replace(R.id.content, fragment)
					.commit();
			currentPage++;
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * A loaded event replaces the blank one and refills both lists, and the screen update is
	 * posted to the main handler so it runs after this callback returns; null means the load
	 * failed, so an error is shown and the activity closes.
	 */
	public void onEventLoaded(@SuppressWarnings("rawtypes") Loader loader,
			Event data) {
		if (data != null) {
			event = data;
			photos = new ArrayList(Arrays.asList(data.getPhotos()));
			visitors = new ArrayList(Arrays.asList(data.getVisitors()));
			mainHandler.post(new EventEditDelayedUpdate(this));
		} else {
			Toast.makeText(EventEditActivity.this, R.string.http_load_error,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * On page 0 no fragment is built and nothing changes.
	 */
	@Override
	public void goToPreviousPage(Bundle bundle) {
		Fragment fragment = null;
		if (currentPage == 1) {
			fragment = new EventDetailFragment2();
			Bundle args = new Bundle();
			args.putParcelable("event", event);
			fragment.setArguments(args);
		} else if (currentPage == 2) {
			fragment = new EventPhotosFragment();
			Bundle args = new Bundle();
			args.putParcelableArrayList("event_photos",
					photos);
			fragment.setArguments(args);
		}
		if (fragment != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
					.replace(R.id.content, fragment).commit();
			currentPage--;
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	protected void setupToolbar() {
		super.setupToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (getIntent().hasExtra("event_id")) {
			setTitle(R.string.events_edit_title);
			eventId = getIntent().getLongExtra("event_id", 0);
		} else {
			setTitle(R.string.events_new_title);
		}
		AppUtils.setUppercaseTitle(this);
	}

	/**
	 * Only page 0 leaves the activity. On later pages back steps to the previous page.
	 */
	@Override
	public void onBackPressed() {
		if (currentPage == 0)
			super.onBackPressed();
		else
			previousPage();
	}

	/**
	 * setupToolbar has to run before the eventId test because it reads the extra; the receiver is
	 * bound before any save can start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resultReceiver = new SyncResultReceiver(new Handler());
		resultReceiver.setListener(this);
		setContentView(R.layout.a_event_edit);
		setupToolbar();
		event = new Event();
		mainHandler = new Handler(getMainLooper());

		if (eventId != 0) {
			getSupportLoaderManager().initLoader(0, null, this);
		} else {
			showEventDetail(false);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Loader onCreateLoader(int arg0, Bundle arg1) {
		return new EventLoader(this, eventId, true);
	}

	/**
	 * Both items and their action views are recreated on each invalidation, and currentPage
	 * decides which one is visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item1, item2;
		item1 = menu.add(Menu.NONE, 0, Menu.NONE, "Item name");
		item2 = menu.add(Menu.NONE, 1, Menu.NONE, "Item name");
		item1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item2.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.l_action_next, null);
		view.setOnClickListener(new EventEditPrimaryClickListener(this));
		item1.setVisible(currentPage != 2);
		MenuItemCompat.setActionView(item1, view);
		view = layoutInflater.inflate(R.layout.l_action_complete, null);
		view.setOnClickListener(new EventEditSecondaryClickListener(this));
		MenuItemCompat.setActionView(item2, view);
		item2.setVisible(currentPage == 2);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches this activity so save results stop reaching it once destroyed.
		resultReceiver.setListener(null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(@SuppressWarnings("rawtypes") Loader loader,
			Object data) {
			onEventLoaded(loader, (Event) data);
	}

	@Override
	public void onLoaderReset(Loader arg0) {
	}

}
