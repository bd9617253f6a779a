/*
 * Lists events whose state is anything but OUT from a cursor loader, and refreshes them through a
 * sync service when the stored timestamp has expired. Sync results come back through onSyncSuccess
 * and onSyncFailure. The refresh action restarts loader 0, while any other action, such as the
 * removal started from the confirmation dialog, closes the progress dialog. Leaving an event runs
 * on loader 1 with separate callbacks. Hidden menu items clear local tables or show sample
 * notifications.
 */
package kz.garravan.ui.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Event;
import kz.garravan.provider.EventPhotosContract;
import kz.garravan.provider.EventVisitorsContract;
import kz.garravan.provider.EventsContract;
import kz.garravan.ui.adapter.EventActionListener;
import kz.garravan.ui.adapter.EventCursorAdapter;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;
import kz.garravan.util.NotificationHelper;

public class EventsMyFragment extends RefreshableListFragment
        implements LoaderManager.LoaderCallbacks, EventActionListener {
    public static final String TAG = EventsMyFragment.class.getSimpleName();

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
    private long userId;
    /**
     * Callbacks for loader id 1, which runs the leave request; they show and hide the progress
     * dialog themselves.
     */
    private LoaderManager.LoaderCallbacks loaderCallbacks = new LeaveEventLoaderCallbacks(this);

    private EventCursorAdapter adapter;

    /**
     * Same handling as the all-events list: reveal the content, stop the refresh indicator and
     * swap the cursor. A null cursor is logged as 0.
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

        // The refresh action stores its time under the key that onActivityCreated tests, then
        // requeries. Any other action, such as action_events_remove, only needs the progress
        // dialog closed.
        if (action.equalsIgnoreCase("action_events_refresh")) {
            AppPreferences.saveCurrentTimestamp(getActivity(), "loaded_events_my");
            getLoaderManager().restartLoader(0, null, this);
        } else {
            hideProgressDialog();
        }
    }

    @Override
    protected void onSyncFailure(String action, Bundle resultData) {
        Log.d(TAG, "onResultFailed action: " + action);

        // A failed refresh still restarts loader 0 so stored rows appear. A failed removal closes
        // the dialog and shows an error whether or not the device is online.
        if (action.equals("action_events_refresh")) {
            setRefreshing(false);
            showContentImmediately();
            getLoaderManager().restartLoader(0, null, this);
            showLoadErrorIfOffline();
        } else {
            hideProgressDialog();
            showLoadError();
        }
    }

    @Override
    public void loadData() {
        // Starts the sync 500 ms later; the runnable does nothing if the activity is gone by then.
        new Handler().postDelayed(new RefreshMyEventsRunnable(this), 500);
    }

    @Override
    public void onOpen(long eventId) {
        IntentNavigator.openEventDetail(getActivity(), eventId, true);
    }

    @Override
    public void onJoin(long eventId) {
        Log.d(TAG, "onActionJoin " + eventId);
        // do nothing
    }

    @Override
    public void onLeave(long eventId) {
        Log.d(TAG, "onActionLeave " + eventId);
        Bundle args = new Bundle();
        args.putLong("event_id", eventId);
        // restartLoader, so each leave builds a fresh loader for this event id. The progress
        // dialog is opened in onCreateLoader.
        getLoaderManager().restartLoader(1, args, loaderCallbacks);
    }

    @Override
    public void onEdit(long eventId) {
        IntentNavigator.openEventEdit(getActivity(), eventId);
    }


    @Override
    public void onRemove(long eventId) {
        Log.d(TAG, "onActionRemove " + eventId);
        // Nothing is removed until the positive button is pressed; cancel just dismisses the
        // dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm_title)
                .setMessage(R.string.events_remove_confirm_messsage)
                .setPositiveButton(R.string.remove, new RemoveEventClickListener(this, eventId))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    //region================================ Fragment Lifecycle Methods ==================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // Same rule as the all-events list, under its own timestamp key: a network refresh happens
        // only when the timestamp has expired and a connection exists.
        if (AppPreferences.isTimestampExpired(getActivity(), "loaded_events_my")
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The adapter starts without a cursor and reports item actions back to this fragment
        // through EventActionListener.
        adapter = new EventCursorAdapter(getActivity(), null);
        adapter.setListener(this);
        userId = AccountHelper.getUserId(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // hidden debug items
        menu.add(Menu.NONE, 100, Menu.NONE, "Clear events").setVisible(false);
        menu.add(Menu.NONE, 101, Menu.NONE, "Clear photos").setVisible(false);
        menu.add(Menu.NONE, 102, Menu.NONE, "Clear visitors").setVisible(false);
        menu.add(Menu.NONE, 103, Menu.NONE, "Display reminding notification").setVisible(false);
        menu.add(Menu.NONE, 104, Menu.NONE, "Display navigation notification").setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        ContentResolver resolver = getActivity().getContentResolver();

        // Ids 100 to 104 are the hidden items. The first three delete every row of a table by
        // passing a null selection. The last two build an Event from the adapter's first row and
        // show a notification, and they do nothing when moveCursorTo returns null.
        switch (item.getItemId()) {
            case 100:
                resolver.delete(EventsContract.CONTENT_URI, null, null);
                result = true;
                break;
            case 101:
                resolver.delete(EventPhotosContract.CONTENT_URI, null, null);
                result = true;
                break;
            case 102:
                resolver.delete(EventVisitorsContract.CONTENT_URI, null, null);
                result = true;
                break;
            case 103:
                Cursor cursor = adapter.moveCursorTo(0);
                if (cursor != null) {
                    Event event = new Event(cursor);
                    NotificationHelper.showEventReminder(getActivity(), event);
                }
                result = true;
                break;
            case 104:
                Cursor cursor1 = adapter.moveCursorTo(0);
                if (cursor1 != null) {
                    Event event = new Event(cursor1);
                    NotificationHelper.showEventTrackingNotification(getActivity(), event);
                }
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
        View v = inflater.inflate(R.layout.f_events_my, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the adapters
        getRecyclerView().setAdapter(adapter);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Complements the all-events query on state: every event not in state OUT, with no
        // is_common condition, highest event id first.
        final String selection = "event_state!='OUT'";
        final String sortOrder = "events.event_id DESC";

        return new CursorLoader(getActivity(), EventsContract.CONTENT_URI,
                PROJECTION, selection, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only loader 0 uses these callbacks here, so the cast to Cursor holds.
        onEventsLoaded((Loader<Cursor>) loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onDetach() {
        try {
            // Releases loader 0 and the adapter's cursor. Any exception is ignored, so
            // super.onDetach still runs.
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
}
