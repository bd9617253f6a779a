/*
 * Base screen for route lists: a subclass supplies the layout, the loader and refreshData, and
 * this class wires up the recycler, adapter, pull-to-refresh and row callbacks. Cursors from
 * loader id 0 arrive in onCursorLoaded, which fills the adapter and restores a saved scroll spot
 * once. Network work goes through the sync service, and results return to onSyncSuccess and
 * onSyncFailure keyed by action name. There, action_routes_load ends a list refresh and any other
 * action closes the waiting dialog that a menu listener opened. Starting a route checks tracking
 * availability and location permission, and request code 101 links onStartRoute to
 * onRequestPermissionsResult.
 */
package kz.garravan.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ProgressBar;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.SearchSimple;
import kz.garravan.ui.adapter.RouteActionListener;
import kz.garravan.ui.adapter.RouteAdapter;
import kz.garravan.ui.widget.MultiSwipeRefreshLayout;
import kz.garravan.ui.widget.RecyclerView;
import kz.garravan.util.IntentNavigator;
import kz.garravan.util.TrackingController;

public abstract class RoutesListFragment extends BaseSyncFragment implements AppBarLayout.OnOffsetChangedListener, LoaderManager.LoaderCallbacks,
		SwipeRefreshLayout.OnRefreshListener, RouteActionListener {
	final static String TAG = RoutesListFragment.class.getSimpleName();

	protected RecyclerView recyclerView;
	protected RouteAdapter adapter;
	protected LinearLayoutManager layoutManager;
	protected long userId;
	protected MultiSwipeRefreshLayout swipeRefreshLayout;
	protected View contentView;
	protected View emptyView;
	protected ProgressBar progressBar;
	/**
	 * Saved scroll spot, null when there is nothing to restore; onCursorLoaded clears both after
	 * one use.
	 */
	private Integer scrollPosition;
	private Integer scrollOffset;
	final private BroadcastReceiver routesChangeReceiver = new RoutesChangeReceiver(this);
	/**
	 * Route waiting for the location permission answer, set by onStartRoute before any request.
	 */
	private long pendingRouteId;

	public abstract void refreshData();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Defaults to the signed-in account; subclasses may replace it through setUserId, and
		// onMoreClick compares route owners against this value.
		userId = AccountHelper.getUserId(getActivity());
	}

	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach");
		try {
			// Releases loader 0 and hands the adapter a null cursor before dropping it; any error
			// here is swallowed so that super.onDetach still runs.
			getLoaderManager().destroyLoader(0);
			if (adapter != null) {
				adapter.changeCursor(null);
				adapter = null;
			}
		} catch (Throwable thr) {
		}
		super.onDetach();
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		Log.d(TAG, "onLoaderReset");
		// The loader's data is no longer available, so the adapter must stop using the old cursor.
		adapter.swapCursor(null);
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// pull-to-refresh only while the app bar is fully expanded
		swipeRefreshLayout.setEnabled(verticalOffset == 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; broadcasts sent while the fragment is paused
		// are not received.
		getActivity().unregisterReceiver(routesChangeReceiver);
	}

	@Override
	public void onRefresh() {
		refreshData();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult requestCode=" + requestCode);
		if (requestCode == 101) {
			// Counts as granted only when exactly one result came back and it is
			// PERMISSION_GRANTED; a denial or an empty array from a cancelled request shows a
			// short message instead.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startRouteTracking(pendingRouteId);
			} else {
				Snackbar.make(getView(), R.string.permission_loaction_not_granted, Snackbar.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kz.garravan.ACTION_ROUTES_LIST_CHANGED");
		intentFilter.addAction("kz.garravan.ACTION_TRACKING_STOPED");
		intentFilter.addAction("kz.garravan.ACTION_TRACKING_STARTED");
		getActivity().registerReceiver(routesChangeReceiver, intentFilter);
		// Redraws the rows in case list or tracking state changed while no receiver was
		// registered.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");
		if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
			// Example: if row 3 is first and sits 40 px under the top edge, position 3 and offset
			// -40 are saved, and scrollToPositionWithOffset(3, -40) later puts it back. Nothing is
			// saved when that row's view is not found.
			scrollPosition = layoutManager.findFirstVisibleItemPosition();
			View currentView = layoutManager.findViewByPosition(scrollPosition);
			if (currentView != null) {
				int top = currentView.getTop();
				int itemHeight = currentView.getHeight();
				Log.d(TAG, "onSaveInstanceState top=" + top + " position = " + scrollPosition + " itemHeight=" + itemHeight);
				outState.putInt("save_state_scroll_position", scrollPosition);
				outState.putInt("save_state_scroll_offset", top);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		contentView = view.findViewById(R.id.content);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.INVISIBLE);
		recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new RouteAdapter(getActivity(), null);
		recyclerView.setAdapter(adapter);
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		recyclerView.setItemAnimator(itemAnimator);
		emptyView = view.findViewById(android.R.id.empty);
		emptyView.setVisibility(View.INVISIBLE);
		recyclerView.setEmptyView(emptyView);
		swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
		swipeRefreshLayout.setColorSchemeResources(R.color.garravan_color_light_1, R.color.garravan_color_light_2, R.color.garravan_color_dark_1,
				R.color.garravan_color_dark_2);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Both the list and the empty view can start the pull, so an empty list can still be
		// refreshed.
		swipeRefreshLayout.setSwipeableChildren(android.R.id.list, android.R.id.empty);
		// Card, more, start and stop clicks from the rows come back to this fragment.
		adapter.setListener(this);

	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.d(TAG, "onViewStateRestored");
		if (savedInstanceState != null) {
			// Bundle.getInt gives 0 for a missing key, so a saved state without these keys scrolls
			// to the top: position 0, offset 0.
			scrollPosition = savedInstanceState.getInt("save_state_scroll_position");
			scrollOffset = savedInstanceState.getInt("save_state_scroll_offset");
			Log.d(TAG, "onViewStateRestored position=" + scrollPosition + " offest=" + scrollOffset);
		}
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}

	public void onCursorLoaded(Loader loader, Cursor cursor) {
		Log.d(TAG, "onLoadFinished = " + cursor.getCount());
		adapter.swapCursor(cursor);
		if (cursor.getCount() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.INVISIBLE);
		}
		// restore the scroll position saved before the configuration change
		if (scrollPosition != null && scrollOffset != null) {
			layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
			// Clearing after one use keeps later reloads, such as one after a sync, from jumping
			// back to the old spot.
			scrollOffset = null;
			scrollPosition = null;
		}
	}

	@Override
	public void onCardClick(View view, long route_id) {
		IntentNavigator.openRouteDetail(getActivity(), route_id);
	}

	@Override
	public void onMoreClick(View v, final int position) {
		// Reads the tapped row's flags from the cursor moved to that position; these columns must
		// exist in the subclass's query, or getColumnIndex returns -1.
		Cursor cursor = adapter.moveCursorTo(position);
		final long route_id = cursor.getLong(cursor.getColumnIndex("route_id"));
		long owner_id = cursor.getLong(cursor.getColumnIndex("route_owner_id"));
		boolean isMember = cursor.getInt(cursor.getColumnIndex("is_member")) == 1;
		boolean isRemovable = cursor.getInt(cursor.getColumnIndex("is_deletable")) == 1;
		boolean isActive = (cursor.getInt(cursor.getColumnIndex("is_active")) == 1);

		// Ownership compares against the userId field, which a subclass may have set to another
		// user through setUserId.
		boolean authorized = owner_id == userId;
		PopupMenu popup = new PopupMenu(getActivity(), v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.f_routes_ctx, popup.getMenu());
		// Example: the owner of an active, deletable route sees remove and hide; a member who does
		// not own it sees only unfollow; a non-owner who is not a member sees none of the four.
		Menu menu = popup.getMenu();
		// owners manage the route, other members may only leave it
		menu.findItem(R.id.menu_remove).setVisible(authorized && isRemovable);
		menu.findItem(R.id.menu_restore).setVisible(authorized && !isActive);
		menu.findItem(R.id.menu_hide).setVisible(authorized && isActive);
		menu.findItem(R.id.menu_unfollow).setVisible(!authorized && isMember);

		popup.setOnMenuItemClickListener(new RouteMenuClickListener(this, route_id));

		popup.show();
	}

	@Override
	public void onStartRoute(long routeId) {
		// Stored before the checks so that the permission callback can start this route later.
		pendingRouteId = routeId;
		if (TrackingController.canStartTracking(getActivity())) {
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				requestLocationPermission(101);
			} else {
				startRouteTracking(routeId);
			}
		}
	}

	private void startRouteTracking(final long routeId) {
		// Checked again because this also runs from the permission callback, after the user has
		// answered.
		if (TrackingController.canStartTracking(getActivity())) {
			// If the tracking service is already running, the user must confirm first;
			// TrackingStartListener then performs the same two steps as the else branch.
			if (TrackingController.isTrackingServiceRunning(getTWApplication())) {
				new AlertDialog.Builder(getActivity()).setTitle(R.string.route_restart_confirm_title).setMessage(R.string.route_restart_confirm_messsage)
						.setPositiveButton(R.string.tracking_start, new TrackingStartListener(this, routeId)).setNegativeButton(R.string.cancel, null)
						.show();
			} else {
				TrackingController.startRouteTracking(getActivity(), routeId);
				IntentNavigator.openRouteTracking(getActivity(), routeId);
			}
		}
	}

	@Override
	public void onStopRoute(long routeId) {
		TrackingController.stopTracking(getActivity());
	}

	private void requestLocationPermission(final int requestCode) {
		boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
		// The rationale snackbar stays up until the user presses OK, which repeats the request
		// with the same code.
		if (showRationale) {
			Snackbar.make(getView(), R.string.permission_loaction_rationale, Snackbar.LENGTH_INDEFINITE)
					.setAction(R.string.ok, new PermissionRationaleListener(this, requestCode)).show();
		} else {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, requestCode);
		}
	}

	/**
	 * showContent and showLoading swap the spinner and the swipe layout, so exactly one of the two
	 * is visible.
	 */
	protected void showContent() {
		progressBar.setVisibility(View.INVISIBLE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
	}

	protected void showLoading() {
		swipeRefreshLayout.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSyncFailure(String action, Bundle extras) {
		// A failed list load stops both spinners and shows the cached content. A failure of any
		// other action hides the progress dialog and reports an error.
		if (action.equals("action_routes_load")) {
			showContent();
			swipeRefreshLayout.setRefreshing(false);
			getActivity().supportInvalidateOptionsMenu();
			showLoadErrorIfOffline();
		} else {
			hideProgressDialog();
			showLoadError();
		}
	}

	@Override
	protected void onSyncSuccess(String action, Bundle extras) {
		// List load finished: stop both spinners and rebuild the options menu; extras are not
		// read.
		if (action.equals("action_routes_load")) {
			showContent();
			swipeRefreshLayout.setRefreshing(false);
			getActivity().supportInvalidateOptionsMenu();
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			// Any other action came from a menu or confirm listener that opened the waiting
			// dialog.
			hideProgressDialog();
		}
	}

	@Override
	public void onSearch(SearchSimple search) {
		IntentNavigator.openSearchResults(getActivity(), search);
	}

}
