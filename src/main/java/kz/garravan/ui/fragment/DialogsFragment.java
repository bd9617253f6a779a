/*
 * Shows the list of conversations, newest message first, in a ListView fed by loader 0 over the
 * dialogs provider. At start it either syncs from the network first, when this screen's saved
 * timestamp has expired and the device is online, or loads cached rows at once. Every refresh, at
 * start or from pull-to-refresh, goes through DialogsRefreshRunnable with action_dialogs_refresh.
 * Row taps go to DialogItemClickListener, and the long-press remove item opens a confirmation
 * whose positive button is a DialogRemoveListener. Sync results arrive in onSyncSuccess and
 * onSyncFailure, which tell them apart by the action string.
 */
package kz.garravan.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import kz.garravan.R;
import kz.garravan.provider.DialogsChangeContract;
import kz.garravan.provider.DialogsContract;
import kz.garravan.ui.adapter.DialogCursorAdapter;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;

/**
 * Shows the list of dialogs.
 */
public class DialogsFragment extends AppBarSwipeFragment
        implements LoaderManager.LoaderCallbacks {
    public static final String TAG = DialogsFragment.class.getSimpleName();
    /**
     * Package-private so that DialogItemClickListener can read rows from it; it is null before
     * onViewCreated and after onDetach.
     */
    DialogCursorAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Becomes true after the first cursor arrives; until then onResume neither restarts the loader
     * nor sends a change notification.
     */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_dialogs, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The adapter is created again with each view and starts with no cursor until the loader
        // delivers one.
        adapter = new DialogCursorAdapter(getActivity(), null);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(new DialogItemClickListener(this));
        // A long press on a row opens the f_dialogs_ctx menu through onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In the sync path the loader is not started here; onSyncSuccess or onSyncFailure start it
        // with restartLoader.
        if (AppPreferences.isTimestampExpired(getActivity(), TAG) && AppUtils.isNetworkConnected(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            refreshDialogsDelayed();
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            // Cached rows are shown from the provider at once, without a network sync.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onDetach() {
        try {
            // Errors during teardown are swallowed, so super.onDetach always runs.
            getLoaderManager().destroyLoader(0);
            if (adapter != null) {
                adapter.changeCursor(null);
                adapter = null;
            }
        } catch (Throwable e) {
            // do nothing
        }
        super.onDetach();
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        // Reads all columns, sorted by last_message_date descending so that the latest
        // conversation comes first.
        final CursorLoader cl = new CursorLoader(getActivity(), DialogsContract.CONTENT_URI,
                null, null, null, "last_message_date DESC");
        return cl;
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        android.view.MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.f_dialogs_ctx, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The menu info is an AdapterContextMenuInfo because the menu was registered on the
        // ListView; its position selects the adapter row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Log.d(TAG, "onContextItemSelected position:" + info.position);
        Cursor cursor = (Cursor) adapter.getItem(info.position);
        final long userId = cursor.getLong(cursor.getColumnIndex("user_id"));

        // The name for the confirmation message is built as surname, a space, then name, for
        // example "Bek Aru".
        final String name = cursor.getString(cursor.getColumnIndex("surname"))
                + " " + cursor.getString(cursor.getColumnIndex("name"));

        switch (item.getItemId()) {
            case R.id.menu_remove:
                // Removal waits for confirmation; the negative button has no listener, so it only
                // closes the alert.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.remove_dialog_confirm_title)
                        .setMessage(getString(R.string.remove_dialog_confirm_message, name))
                        .setPositiveButton(R.string.ok, new DialogRemoveListener(this, userId))
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * @param loader
     * @param data
     */
    public void onCursorLoaded(final Loader loader, final Cursor data) {
        adapter.swapCursor(data);
        showContent();
        // Set only after the cursor is in place, which enables the reload on later resumes.
        dataLoaded = true;
    }

    /**
     * Handle successful result
     *
     * @param action
     */
    @Override
    protected void onSyncSuccess(final String action, final Bundle data) {
        Log.d(TAG, "onResultSuccess action: " + action);
        // A successful refresh saves the time for TAG, stops both the pull spinner and the central
        // progress bar, and reloads from the provider. A successful removal only closes the
        // waiting dialog.
        if (action.equals("action_dialogs_refresh")) {
            AppPreferences.saveCurrentTimestamp(getActivity(), TAG);
            setRefreshing(false);
            progressBar.setVisibility(View.INVISIBLE);
            getLoaderManager().restartLoader(0, null, this);
        } else if (action.equals("action_dialogs_remove")) {
            // hide the progress dialog on dialogs removal
            hideProgressDialog();
        }
    }

    /**
     * Handle failed result
     *
     * @param action
     */
    @Override
    protected void onSyncFailure(final String action, final Bundle data) {
        Log.d(TAG, "onResultFailed action: " + action);
        // A failed refresh still reloads cached rows and reports an error only when offline; a
        // failed removal closes the dialog and shows a general error.
        if (action.equals("action_dialogs_refresh")) {
            setRefreshing(false);
            progressBar.setVisibility(View.INVISIBLE);
            getLoaderManager().restartLoader(0, null, this);
            showLoadErrorIfOffline();
        } else if (action.equals("action_dialogs_remove")) {
            hideProgressDialog();
            showLoadError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen queries the list again and notifies
        // DialogsChangeContract.CONTENT_URI, so observers of that URI refresh too.
        if (dataLoaded) {
            getLoaderManager().restartLoader(0, null, this);
            notifyDialogsChanged();
        }
    }

    /**
     * Executes PullRefresh action: progress on, load fresh data
     */
    @Override
    public void onRefresh() {
        // The spinner is set before the delayed request and is cleared again in onSyncSuccess or
        // onSyncFailure.
        setRefreshing(true);
        refreshDialogsDelayed();
    }

    private void notifyDialogsChanged() {
        // Skipped when the fragment is detached, since there is then no ContentResolver to reach.
        if (getActivity() != null) {
            getActivity().getContentResolver().notifyChange(DialogsChangeContract.CONTENT_URI, null);
        }
    }

    /**
     * Run the action with custom delay
     */
    public void refreshDialogsDelayed() {
        // The Handler uses the calling thread's looper, and the request is sent 500 ms later.
        new Handler().postDelayed(new DialogsRefreshRunnable(this), 500L);
    }


}
