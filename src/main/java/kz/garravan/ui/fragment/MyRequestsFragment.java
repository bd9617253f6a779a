/*
 * Request list that reads incomingRequestsUri, newest status date first. It reports each loaded
 * row count to its host activity through CountListener2. Freshness is tracked by a timestamp saved
 * under its TAG after each successful list load. Fetching is deferred 500 ms through
 * DelayedRequestsLoad.
 */
package kz.garravan.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import kz.garravan.provider.RequestsContract;
import kz.garravan.util.AppPreferences;

/**
 * Список запросов. Количество загруженных запросов передаётся
 * активности, которая должна реализовать {@link CountListener2}.
 */
public class MyRequestsFragment extends BaseRequestFragment {

    public static final String TAG = MyRequestsFragment.class.getSimpleName();

    /** Empty Callback */
    protected static CountListener2 defaultCallbacks = new NoopCountCallbacks();
    /**
     * Holds the no-op callback whenever the fragment is not attached, so onCursorLoaded can call
     * it without a null check.
     */
    private CountListener2 callbacks = defaultCallbacks;

    @Override
    public void loadData() {
        Handler handler = new Handler();
        // Defers the sync by 500 ms. DelayedRequestsLoad skips it if the fragment has lost its
        // activity by then.
        handler.postDelayed(new DelayedRequestsLoad(this), 500);
    }

    @Override
    protected void onSyncSuccess(String action, Bundle resultData) {
        super.onSyncSuccess(action, resultData);
        if (action.equals("action_requests_load")) {
            // Keyed by this class's TAG, so this list's freshness is independent of
            // HistoryRequestsFragment's.
            AppPreferences.saveCurrentTimestamp(getActivity(), TAG);
        }
    }

    @Override
    protected boolean hasCachedData() {
        // Stays true until the timestamp saved after the last successful load expires.
        return !AppPreferences.isTimestampExpired(getActivity(), TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CountListener2, otherwise attaching fails.
        if (!(getActivity() instanceof CountListener2)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        // From here until onDetach, every loaded count reaches the host activity.
        callbacks = (CountListener2) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restored after super.onDetach so later loads stop calling the activity that was left.
        callbacks = defaultCallbacks;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle extras) {
        Uri uri = RequestsContract.incomingRequestsUri();
        // Same projection and ordering as the history list, but reading incomingRequestsUri.
        return new CursorLoader(getActivity(), uri, REQUEST_COLUMNS, null, null, "status_date DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Routes through the overridden onCursorLoaded so the count callback runs.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onCursorLoaded(Loader loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        // Runs after the base class has swapped the cursor. For example, a cursor of 4 rows calls
        // onCountChanged(4).
        callbacks.onCountChanged(cursor.getCount());
    }

}
