/*
 * Shows archived requests from a cursor loader and pages more of them in from the server as the
 * user scrolls. Pages hold ten items: offset tracks the start of the last requested page, loading
 * blocks duplicate requests, and moreDataAvailable stops paging once a page comes back short.
 * LoadMoreScrollListener, RetryClickListener and onStart post loadMoreRunnable on handler, and it
 * calls loadNextPart; loadData posts InitialLoadRunnable for the first page. SyncRestService
 * replies arrive in onSyncSuccess and onSyncFailure, keyed by the action names
 * action_requests_load and action_requests_load_more.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import kz.garravan.provider.RequestsContract;
import kz.garravan.service.SyncRestService;
import kz.garravan.util.AppPreferences;

public class RequestListFragment extends BaseRequestFragment {

	public static final String TAG = RequestListFragment.class.getSimpleName();
	
	// Delay before starting a load, in milliseconds
	private final int reloadDelayMs = 500;
	
	// The number of rows from the end of the list at which point we should preload the next page.
	private final int loadThreshold = 2;
	/**
	 * Main-thread handler created in onCreate; loadMoreRunnable is posted on it and removed from
	 * it.
	 */
	Handler handler;
	/**
	 * Start of the last requested page; InitialLoadRunnable reads it and loadNextPart advances it.
	 */
	int offset = 0;
	/**
	 * True from the moment a page load is scheduled until its sync result arrives, so the scroll
	 * listener does not post again.
	 */
	boolean loading = false;
    private boolean moreDataAvailable = true;
    Runnable loadMoreRunnable = new LoadMoreRunnable(this);
    /**
     * Set in onStop when a load was in flight, so onStart can post it again.
     */
    private boolean pausedLoading = false;
    private boolean initialLoadDone = false;
    /**
     * -1 means no total is known yet; onCursorLoaded then uses the cursor's row count.
     */
    private int totalCount = -1;
    private RecyclerView.OnScrollListener scrollListener = new LoadMoreScrollListener(this);
	
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
    public void onLoadFinished(Loader loader, Object data) {
		onCursorLoaded(loader, (Cursor) data);
    }
	
	final void loadNextPart() {
		// The offset advances before the request, so a failed request must step it back, which
		// onSyncFailure does.
		offset += 10;
        int count = 10;
        Log.d(TAG, "doLoadNextPart offset=" + offset + " count=" + count);
        Intent loadIntent = SyncRestService.requestsArchiveIntent(getActivity(), syncReceiver, "action_requests_load_more", count, offset);
        getActivity().startService(loadIntent);
	}
	
	@Override
	public void onCursorLoaded(Loader loader, Cursor cursor) {
		Log.d(TAG, "onLoadFinished id=" + loader.getId() + " = " + cursor.getCount());
		showContentImmediately();
		setRefreshing(false);
		adapter.swapCursor(cursor);
		// While the total is unknown, the number of cached rows stands in for it.
		if (totalCount == -1) {
			adapter.setTotalCount(cursor.getCount());
		}
		if (hasCachedData() && !initialLoadDone) {
			// Example: 30 cached rows give offset 20, so the next loadNextPart requests rows from
			// 30.
			offset = cursor.getCount() - 10;
		}
        // Later cursor reloads keep the offset that paging has reached.
        initialLoadDone = true;
	}
	
	public void registerScrollListener() {
    	// The adapter's retry button is hidden while scroll paging is active. Unregistering shows it
    	// again after a failure.
    	adapter.setShowRetry(false);
		getRecyclerView().addOnScrollListener(scrollListener);
	}
	
	public void setMoreDataAvailable(boolean moreDataAvailable) {
        this.moreDataAvailable = moreDataAvailable;
        Log.d(TAG, "setMoreDataAvailable " + moreDataAvailable);
        // The footer shows only while more pages are expected.
        adapter.setShowFooter(moreDataAvailable);
    }
	 
	public void unregisterScrollListener() {
        adapter.setShowRetry(true);
        getRecyclerView().removeOnScrollListener(scrollListener);
    }
	
	@Override
	protected void onSyncSuccess(String action, Bundle resultData) {
		if (action.equals("action_requests_load")) {
			AppPreferences.saveCurrentTimestamp(getActivity(), TAG);
			// Example: a reply with count 7 is a short page, so paging stops; a reply with count
			// 10 keeps it on.
			setMoreDataAvailable(resultData.getInt("count") < 10 ? false : true);
            loading = false;
            // The total is stored, so onActivityCreated can restore it on the next start.
            if (resultData.containsKey("total_count")) {
            	totalCount = resultData.getInt("total_count");
				AppPreferences.setRequestsArchiveTotalCount(getTWApplication(), totalCount);
				adapter.setTotalCount(totalCount);
            }
			super.onSyncSuccess(action, resultData);
		} else if (action.equals("action_requests_load_more")) {
			setMoreDataAvailable(resultData.getInt("count") < 10 ? false : true);
			loading = false;
		} else {
			super.onSyncSuccess(action, resultData);
		}
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		// The total, the paging flag and the scroll listener are set up before the base class
		// call.
		totalCount = AppPreferences.getRequestsArchiveTotalCount(getTWApplication());
		adapter.setTotalCount(totalCount);
		setMoreDataAvailable(true);
		registerScrollListener();
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		adapter.setLoadMoreListener(new RetryClickListener(this));
	}

	@Override
	public Loader onCreateLoader(int id, Bundle data) {
		return new CursorLoader(getActivity(),
        		RequestsContract.archivedRequestsUri(),
                REQUEST_COLUMNS,
                null,
                null,
                "status_date DESC");
	}
	
	@Override
	protected boolean hasCachedData() {
		// Data counts as cached while the timestamp saved under TAG after each successful
		// first-page load has not expired.
		return !AppPreferences.isTimestampExpired(getActivity(), TAG);
	}

	public boolean hasMoreData() {
        return moreDataAvailable;
    }
	
	@Override
    public void onStart() {
        super.onStart();
        if (pausedLoading) {
            pausedLoading = false;
            loading = true;
            // Posted with no delay, to resume the load that onStop cancelled.
            handler.post(loadMoreRunnable);
        }
    }

    @Override
    public void onStop() {
    	super.onStop();
    	// The pending load is cancelled and remembered in pausedLoading; loading is cleared so the
    	// flag does not stay set while stopped.
    	handler.removeCallbacks(loadMoreRunnable);
        pausedLoading = loading;
        loading = false;
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void loadData() {
		registerScrollListener();
		offset = 0;
		// Runs on a separate Handler, so onStop's removeCallbacks does not cancel this first-page
		// load.
		new Handler().postDelayed(new InitialLoadRunnable(this), reloadDelayMs);
	}

	@Override
	protected void onSyncFailure(String action, Bundle resultData) {
		if (action.equals("action_requests_load")) {
			super.onSyncFailure(action, resultData);
			// A failed initial load stops scroll paging and shows the adapter's retry button.
			unregisterScrollListener();
			loading = false;
		} else if (action.equals("action_requests_load_more")) {
			// Scroll paging stops, and the adapter's retry button, wired to RetryClickListener,
			// takes over.
			unregisterScrollListener();
			showLoadErrorIfOffline();
			// Undoes the advance made in loadNextPart, so a retry asks for the same page.
			offset -= 10;
			loading = false;
		} else {
			super.onSyncFailure(action, resultData);
		}
	}
}
