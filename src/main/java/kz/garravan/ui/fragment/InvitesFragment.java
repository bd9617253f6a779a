/*
 * Shows the user's invites in a list and lets the user open, accept or reject each one. Loader 0
 * reads invites through InvitesLoader, optionally fetching from the server first, with this
 * fragment as its callback. Loaders 2 and 3 run accept and reject through
 * InviteActionLoaderCallbacks. After each list load, the row count goes to the host activity,
 * which must implement CountListener. The adapter calls back into onItemClick, onAccept and
 * onReject.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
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
import kz.garravan.domain.loader.InvitesLoader;
import kz.garravan.domain.model.EventInvite;
import kz.garravan.provider.CounterContract;
import kz.garravan.provider.InvitesContract;
import kz.garravan.ui.adapter.InviteAdapter;
import kz.garravan.ui.adapter.InviteListener;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;
import kz.garravan.util.NotificationHelper;

public class InvitesFragment extends RefreshableListFragment
        implements LoaderManager.LoaderCallbacks, InviteListener {
    public static final String TAG = InvitesFragment.class.getSimpleName();
    // Container Activity must implement this interface
    private CountListener callbacks;
    /**
     * A dummy implementation of the {@link CountListener} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    protected static CountListener noOpCallbacks = new NoOpCallbacks();
    /**
     * Created in onCreate with no cursor, attached to the RecyclerView in onViewCreated and fed by
     * handleInvitesLoaded; onDetach drops it.
     */
    private InviteAdapter adapter;

    public InvitesFragment() {
        callbacks = noOpCallbacks;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        Bundle args = new Bundle();
        // A remote load happens only when the "loaded_invites" timestamp has expired and the
        // network is connected; otherwise the cached content is shown at once with no progress
        // indicator.
        boolean isExp = AppPreferences.isTimestampExpired(getActivity(), "loaded_invites");
        if (isExp && AppUtils.isNetworkConnected(getActivity())) {
            showProgress();
            args.putBoolean("load_remote", true);
        } else {
            showContentImmediately();
        }
        // initLoader reuses a surviving loader 0, so the args only matter when the loader is first
        // created.
        getLoaderManager().initLoader(0, args, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof CountListener)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        callbacks = (CountListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        adapter = new InviteAdapter(getActivity(), null);
        adapter.setListener(this);
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        // Only the presence of the key matters, not its value; a null bundle, or one without
        // "load_remote", gives a local-only load.
        boolean hasRemote = bundle != null ? bundle.containsKey("load_remote") : false;
        return new InvitesLoader(getActivity(), hasRemote);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // All four items are added hidden. Their ids, 100 to 103, match the cases in
        // onOptionsItemSelected.
        menu.add(Menu.NONE, 100, Menu.NONE, "Clear Invites").setVisible(false);
        menu.add(Menu.NONE, 101, Menu.NONE, "Display invite notification").setVisible(false);
        menu.add(Menu.NONE, 102, Menu.NONE, "Notify data changed").setVisible(false);
        menu.add(Menu.NONE, 103, Menu.NONE, "Notify counter changed").setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_events_my, container, false);
    }

    @Override
    public void onDetach() {
        // Reset the active callbacks interface to the dummy implementation.
        callbacks = noOpCallbacks;
        try {
            // Destroys the list loader and both action loaders; any exception in this teardown is
            // swallowed, so super.onDetach still runs.
            getLoaderManager().destroyLoader(0);
            getLoaderManager().destroyLoader(2);
            getLoaderManager().destroyLoader(3);
            if (adapter != null) {
                adapter.changeCursor(null);
                adapter = null;
            }
        } catch (Throwable ex) {
            // ignore
        }
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        ContentResolver contentResolver = getActivity().getContentResolver();
        switch (item.getItemId()) {
            case 100:
                contentResolver.delete(InvitesContract.CONTENT_URI, null, null);
                break;
            case 101:
                // Shows a notification for the invite at position 0; nothing happens when
                // moveCursorTo returns null.
                Cursor cursor = adapter.moveCursorTo(0);
                EventInvite invite;
                if (cursor != null) {
                    invite = new EventInvite(cursor);
                    NotificationHelper.showInviteNotification(getActivity(), invite);
                }
                break;
            case 102:
                // Notifies content observers registered on the invites URI.
                contentResolver.notifyChange(InvitesContract.CONTENT_URI, null);
                break;
            case 103:
                getActivity().getContentResolver().notifyChange(CounterContract.CONTENT_URI, null);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getRecyclerView().setAdapter(adapter);
    }

    public void handleInvitesLoaded(Loader loader, Cursor data) {
        // The count stays 0 when the loader delivers a null cursor, so the host is told 0.
        int returnedCount = 0;
        if (data != null) {
            returnedCount = data.getCount();
        }
        Log.d(TAG, "onLoadFinished count=" + returnedCount);
        showContentImmediately();
        setRefreshing(false);
        adapter.swapCursor(data);
        handleLoaderState(loader);

        // The host gets the count after every list load, including a count of 0.
        callbacks.onCountChanged(returnedCount);
    }

    /**
     * Unlike onActivityCreated, this always asks for a remote fetch and skips the timestamp and
     * network checks; restartLoader discards the current loader 0.
     */
    @Override
    public void loadData() {
        Bundle args = new Bundle();
        args.putBoolean("load_remote", true);
        getLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public void onItemClick(long eventId) {
        IntentNavigator.openEventDetail(getActivity(), eventId, false);
    }

    @Override
    public void onReject(long inviteId, final long eventId) {
        // Reject asks for confirmation first, and RejectClickListener starts loader 3 only on the
        // positive button; accept starts loader 2 at once.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm_title)
                .setMessage(R.string.invites_reject_confirm_messsage)
                .setPositiveButton(R.string.events_reject, new RejectClickListener(this, inviteId, eventId))
                .setNegativeButton(R.string.cancel, null)
                .show();

    }

    @Override
    public void onAccept(long inviteId, long eventId) {
        showProgressDialog(R.string.waiting);
        Bundle inArgs = new Bundle();
        inArgs.putLong("invite_id", inviteId);
        inArgs.putLong("event_id", eventId);
        // Uses actionLoaderCallbacks rather than this fragment, so the result goes to
        // InviteActionLoaderCallbacks; restarting replaces any earlier accept load.
        getLoaderManager().restartLoader(2, inArgs, actionLoaderCallbacks);
    }

    /**
     * Shared by onAccept and RejectClickListener; field initializers run at construction, so it is
     * ready before any click.
     */
    LoaderManager.LoaderCallbacks actionLoaderCallbacks = new InviteActionLoaderCallbacks(this);

    @Override
    protected void onLoaderDataError(Loader loader) {
        // Errors from accept or reject (ids 2 and 3) are always shown; errors from any other
        // loader go through showLoadErrorIfOffline.
        switch (loader.getId()) {
            case 2:
            case 3:
                showLoadError();
                break;
            default:
                showLoadErrorIfOffline();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleInvitesLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

}
