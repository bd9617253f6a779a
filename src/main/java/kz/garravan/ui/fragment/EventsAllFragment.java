/*
 * Lists shared events in state OUT from a cursor loader and refreshes them through a sync service
 * when the stored timestamp has expired. loadData posts a delayed refresh, and its result arrives
 * in onSyncSuccess or onSyncFailure. Both restart loader 0, so onEventsLoaded swaps the new cursor
 * into the adapter. Loader 1 runs a join request through separate callbacks. An OK result from the
 * filter screen, or an EventRejected bus message received while resumed, triggers another refresh.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import kz.garravan.R;
import kz.garravan.bus.BusHolder;
import kz.garravan.bus.EventRejected;
import kz.garravan.provider.EventsContract;
import kz.garravan.ui.activity.EventsFilterActivity;
import kz.garravan.ui.adapter.EventActionListener;
import kz.garravan.ui.adapter.EventCursorAdapter;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;

public class EventsAllFragment
        extends RefreshableListFragment
        implements LoaderManager.LoaderCallbacks, EventActionListener {

    public static final String TAG = EventsAllFragment.class.getSimpleName();

    private static final String[] PROJECTION = {
            "_id",
            "event_id",
            "event_title",
            "event_datetime",
            "author_name",
            "author_photo",
            "is_common",
            "category_id",
            "category_name",
            "point_x",
            "point_y",
            "point_name",
            "point_mark",
            "time_reminding_id",
            "time_navigation_id",
            "event_description",
            "event_state",
            "photo_1",
            "photo_2",
            "photo_3",
            "visitors_count",
    };


    private EventCursorAdapter adapter;

    /**
     * Separate callbacks for loader id 1, so join results never pass through this fragment's
     * event-list callbacks.
     */
    private LoaderManager.LoaderCallbacks loaderCallbacks = new JoinEventLoaderCallbacks(this);


    /**
     * End point for loader 0. It reveals the list, stops the refresh indicator and hands the
     * cursor to the adapter; a null cursor is logged as count 0.
     */
    public void onEventsLoaded(Loader<Cursor> loader, Cursor data) {
        int count = data != null ? data.getCount() : 0;
        Log.d(TAG, "onLoadFinished count=" + count);

        showContentImmediately();
        setRefreshing(false);
        adapter.swapCursor(data);
    }

    @Override
    protected void onSyncSuccess(String action, Bundle resultData) {
        Log.d(TAG, "onResultSuccess action: " + action);
        // Only the refresh action counts. On success its time is stored under the same key that
        // onActivityCreated checks for expiry, and loader 0 then requeries the synced rows.
        if (action.equalsIgnoreCase("action_events_refresh")) {
            AppPreferences.saveCurrentTimestamp(getActivity(), "loaded_events_all");
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    protected void onSyncFailure(String action, Bundle resultData) {
        Log.d(TAG, "onResultFailed action: " + action);
        // On a failed refresh, the reload below still shows the rows already stored, and its
        // onEventsLoaded stops the refresh indicator.
        if (action.equals("action_events_refresh")) {
            // load current adapter state
            getLoaderManager().restartLoader(0, null, this);
            showLoadErrorIfOffline();
        }
    }

    @Override
    public void loadData() {
        // The sync starts 500 ms later through a Handler on the current thread's looper. The
        // runnable skips it if the fragment has lost its activity by then.
        new Handler().postDelayed(new RefreshEventsAllRunnable(this), 500);
    }



    @Override
    public void onJoin(long eventId) {
        Log.d(TAG, "onActionJoin " + eventId);

        // JoinEventLoaderCallbacks hides this dialog when loader 1 finishes.
        showProgressDialog(R.string.waiting);
        Bundle args = new Bundle();
        args.putLong("event_id", eventId);
        // restartLoader rather than initLoader, so each tap builds a new loader for the new event
        // id instead of returning the previous result.
        getLoaderManager().restartLoader(1, args, loaderCallbacks);
    }

    @Override
    public void onLeave(long eventId) {
        // Do nothing
    }

    @Override
    public void onEdit(long eventId) {
        IntentNavigator.openEventEdit(getActivity(), eventId);
    }

    @Override
    public void onRemove(long eventId) {
        // do nothing
    }

    //region================================ Fragment Lifecycle Methods ==================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // A network refresh runs only when the stored timestamp has expired and a connection
        // exists; otherwise the stored rows are shown at once.
        if (AppPreferences.isTimestampExpired(getActivity(), "loaded_events_all")
                && AppUtils.isNetworkConnected(getActivity())) {
            showProgress();
            loadData();
        } else {
            // Prepare the loader.  Either re-connect with an existing one,
            // or start a new one.
            showContentImmediately();
            getLoaderManager().initLoader(0, null, this);
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 101 is the request code used to open the filter screen, so a RESULT_OK from that
                // screen triggers a fresh refresh.
                case 101:
                    showProgress();
                    loadData();
                    break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Created without a cursor; it receives one in onEventsLoaded. Building it in onCreate
        // rather than onCreateView keeps it across view recreation.
        adapter = new EventCursorAdapter(getActivity(), null);
        adapter.setListener(this);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_events_all, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_filter:
                Intent intent = new Intent();
                intent.setClass(getActivity(), EventsFilterActivity.class);
                // Request code 101 must match the case in onActivityResult.
                startActivityForResult(intent, 101);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.f_events_feed, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Set the adapters
        getRecyclerView().setAdapter(adapter);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Loader 0 selects events in state OUT with is_common equal to 1, highest event id first.
        final String selection = "event_state=? AND is_common=?";
        final String[] selectionArgs = new String[]{"OUT", "1"};
        final String sortOrder = "events.event_id DESC";

        return new CursorLoader(getActivity(), EventsContract.CONTENT_URI,
                PROJECTION, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // These raw callbacks serve only loader 0 in this class, so the result can be cast to
        // Cursor.
        onEventsLoaded((Loader<Cursor>) loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onPause() {
        super.onPause();
        BusHolder.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus subscriptions such as onEventRejected are live only between onResume and onPause.
        BusHolder.getBus().register(this);
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        try {
            // Drops loader 0 and detaches the cursor from the adapter before detaching. Any
            // exception here is ignored, so super.onDetach still runs.
            getLoaderManager().destroyLoader(0);
            if (adapter != null) {
                adapter.changeCursor(null);
                adapter = null;
            }
        } catch (Throwable e) {
        }
        super.onDetach();
    }
//endregion


    @Override
    public void onOpen(long eventId) {
        Log.d(TAG, "onClickItem");
        IntentNavigator.openEventDetail(getActivity(), eventId, true);
    }

    @Subscribe
    public void onEventRejected(EventRejected event) {
        Log.d(TAG, "onEventRejected " + event.toString());
        // A rejection triggers a full delayed refresh rather than a local change.
        loadData();
    }
}
