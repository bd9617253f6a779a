/*
 * Base for the request list fragments. It shows request rows read by a CursorLoader and lets the
 * user accept, reject, terminate or cancel a request. At start it shows stored rows at once if the
 * subclass reports fresh cached data or there is no network; otherwise it starts a sync through
 * the subclass's loadData. Each action asks for confirmation first. The dialog's OK listener
 * starts SyncRestService with this fragment's syncReceiver and an action string. Results come back
 * to onSyncSuccess and onSyncFailure: "action_requests_load" restarts loader 0 to re-read the
 * provider, and any other action only closes the progress dialog.
 */
package kz.garravan.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import kz.garravan.R;
import kz.garravan.ui.adapter.RequestActionListener;
import kz.garravan.ui.adapter.RequestsAdapter;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;

/**
 * Subclasses provide the data source through onCreateLoader, the freshness check through
 * hasCachedData, and the network fetch through loadData.
 */
public abstract class BaseRequestFragment extends RefreshableListFragment
        implements LoaderCallbacks,
        AdapterView.OnItemClickListener, RequestActionListener {

    private static final String TAG = BaseRequestFragment.class.getSimpleName();

    /**
     * Projection shared by both subclass loaders. onProfileClick looks up name, surname, user_id and
     * photo_3 by name, so those columns must stay in this list.
     */
    protected static final String[] REQUEST_COLUMNS = {
        BaseColumns._ID, // 0
        "request_id", // 1
        "user_id", // 2
        "request_type", // 3
        "status_id", // 4
        "status_name", // 5
        "status_date", // 6
        "note", // 7
        "is_driver", // 8
        "name", // 9
        "surname", // 10
        "gender", // 11
        "photo_3", // 12
        "rating", // 13
        "rating_position", // 14
        "sender_route_id", // 15
        "sender_start_point_name", // 16
        "sender_start_point_mark", // 17
        "sender_end_point_name", // 18
        "sender_end_point_mark", // 19
        "recipient_route_id", // 20
        "recipient_start_point_name", // 21
        "recipient_start_point_mark", // 22
        "recipient_end_point_name", // 23
        "recipient_end_point_mark" // 24
    };

    /**
     * Created in onCreate and attached to the recycler view in onViewCreated. onDetach releases
     * its cursor and sets it to null.
     */
    protected RequestsAdapter adapter;

    /**
     * Nothing is sent until the user presses OK. The dialog's listener then shows a progress
     * dialog and starts the accept sync for this request id.
     */
    @Override
    public void onAcceptClick(long requestId) {
        Log.d(TAG, "onAccept " + requestId);
        // A detached fragment has no activity to host the dialog, so the tap is ignored.
        if (getActivity() != null) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm_title)
                    .setMessage(R.string.request_accept_confirm_message)
                    .setPositiveButton(R.string.ok, new RequestAcceptListener(this, requestId))
                    .setNegativeButton(R.string.cancel, null);
            dlg.show();
        }
    }

    /**
     * Same flow as onAcceptClick, with RequestRejectListener and the reject message.
     */
    @Override
    public void onRejectClick(long requestId) {
        Log.d(TAG, "onReject " + requestId);
        if (getActivity() != null) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm_title)
                    .setMessage(R.string.request_reject_confirm_message)
                    .setPositiveButton(R.string.ok, new RequestRejectListener(this, requestId))
                    .setNegativeButton(R.string.cancel, null);
            dlg.show();
        }
    }

    /**
     * The terminate request needs the route id as well as the request id, so both are handed to
     * the listener.
     */
    @Override
    public void onTerminateClick(long requestId, long routeId) {
        Log.d(TAG, "onTerminate " + requestId);
        if (getActivity() != null) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm_title)
                    .setMessage(R.string.request_terminate_confirm_message)
                    .setPositiveButton(R.string.ok, new RequestTerminateListener(this, requestId, routeId))
                    .setNegativeButton(R.string.cancel, null);
            dlg.show();
        }
    }

    /**
     * Same confirmation flow, with RequestCancelListener and the cancel message.
     */
    @Override
    public void onCancelClick(long requestId) {
        Log.d(TAG, "onCancel " + requestId);
        if (getActivity() != null) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm_title)
                    .setMessage(R.string.request_cancel_confirm_message)
                    .setPositiveButton(R.string.ok, new RequestCancelListener(this, requestId))
                    .setNegativeButton(R.string.cancel, null);
            dlg.show();
        }
    }

    @Override
    public void onRouteClick(long routeId) {
        IntentNavigator.openRouteDetail(getActivity(), routeId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fresh cached data or no network means the provider is read at once. Otherwise a sync
        // runs first and the loader is started only when its result arrives in onSyncSuccess or
        // onSyncFailure.
        if (hasCachedData() || !AppUtils.isNetworkConnected(getActivity())) {
            showContentImmediately();
            // Loader id 0 is the same id that the sync callbacks restart and onDetach destroys.
            getLoaderManager().initLoader(0, null, this);
        } else {
            showProgress();
            // Both subclasses post their load 500 ms later through a Handler, so the progress view
            // stays up until the result restarts the loader.
            loadData();
        }
    }

    /**
     * True while the subclass's last successful load counts as fresh.
     */
    protected abstract boolean hasCachedData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before any view or cursor. It starts with a null cursor and receives
        // rows in onCursorLoaded.
        adapter = new RequestsAdapter(getActivity(), null);
        adapter.setRequestListener(this);
    }

    @Override
    public void onDetach() {
        try {
            // The loader and cursor are released before super.onDetach. Any Throwable raised here
            // is swallowed so detaching still completes.
            getLoaderManager().destroyLoader(0);
            if (adapter != null) {
                adapter.changeCursor(null);
                adapter = null;
            }
        } catch (Throwable ignored) {
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_requests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the adapter from onCreate to the inflated list.
        getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
    }

    @Override
    public void onProfileClick(View view, int i) {
        View avatarView = view.findViewById(R.id.image);
        View nameView = view.findViewById(R.id.name);
        // Moves the adapter's cursor to row i and reads that row's columns by name.
        Cursor c = adapter.moveCursorTo(i);
        // The display name is built from name and surname with AppUtils.joinNonEmpty.
        String name = AppUtils.joinNonEmpty(
                c.getString(c.getColumnIndex("name")),
                c.getString(c.getColumnIndex("surname")));
        long id = c.getLong(c.getColumnIndex("user_id"));
        String avatar = c.getString(c.getColumnIndex("photo_3"));
        // The row's image and name views are passed along with the user id, name and avatar.
        IntentNavigator.openProfileWithTransitions(
                getActivity(), id, name, avatar, avatarView, nameView);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type hands data over as Object. Both subclass loaders are
        // CursorLoaders, so the cast holds.
        onCursorLoaded(loader, (Cursor) data);
    }

    /**
     * Public and separate from onLoadFinished so MyRequestsFragment can extend it to report the
     * count.
     */
    public void onCursorLoaded(Loader loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished id=" + loader.getId() + " = " + cursor.getCount());
        adapter.swapCursor(cursor);
        // The adapter's total count is set to this cursor's row count.
        adapter.setTotalCount(cursor.getCount());
        // Replaces the progress view with the list and stops any pull-to-refresh indicator.
        showContentImmediately();
        setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader is reset.
        adapter.swapCursor(null);
    }

    @Override
    protected void onSyncSuccess(String action, Bundle resultData) {
        Log.d(TAG, "onResultSuccess action: " + action);
        // Only the list load reloads from the provider. Subclasses also save their freshness
        // timestamp after this call.
        if (action.equals("action_requests_load")) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            // Accept, reject, terminate and cancel use other action strings, so their success only
            // closes the dialog their listener opened.
            hideProgressDialog();
        }
    }

    @Override
    protected void onSyncFailure(String action, Bundle resultData) {
        Log.d(TAG, "onResultFailed action: " + action);
        // After a failed list load the stored rows are still shown: refreshing stops, content is
        // shown, and loader 0 reads the provider. The error goes through showLoadErrorIfOffline
        // rather than showLoadError.
        if (action.equals("action_requests_load")) {
            setRefreshing(false);
            showContentImmediately();
            getLoaderManager().restartLoader(0, null, this);
            showLoadErrorIfOffline();
        } else {
            // A failed action closes its progress dialog and always reports the error.
            hideProgressDialog();
            showLoadError();
        }
    }
}
