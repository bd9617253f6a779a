/*
 * Lists the user's companions in a RecyclerView, reading them from a content provider, and sends
 * row clicks to the profile, chat or route screens. On start it either syncs from the network
 * first or shows cached rows at once through loader 0. It syncs first only when the saved
 * timestamp for this screen has expired and the device is online. A sync, from start or from
 * pull-to-refresh via the inherited onRefresh and loadData, runs through CompanionsRefreshRunnable
 * and SyncRestService. Its result arrives in onSyncSuccess or onSyncFailure, and both restart
 * loader 0. A CompanionsObserver on the routes URI sets reloadPending, which onResume turns into a
 * loader restart.
 */
package kz.garravan.ui.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.garravan.R;
import kz.garravan.provider.CompanionsContract;
import kz.garravan.provider.RouteContract;
import kz.garravan.ui.adapter.CompanionCursorAdapter;
import kz.garravan.ui.adapter.CompanionItem;
import kz.garravan.ui.adapter.CompanionListener;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;

/**
 * This is fragment showing companions list
 */
public class CompanionsFragment extends RefreshableListFragment
        implements LoaderManager.LoaderCallbacks, CompanionListener {
    public static final String TAG = CompanionsFragment.class.getSimpleName();
    private CompanionCursorAdapter adapter;
    /**
     * Set by CompanionsObserver when routes change and cleared in onResume; it is package-private
     * so the observer can write it.
     */
    boolean reloadPending = false;
    /**
     * Created with a null Handler; it is registered in onAttach and unregistered in onDetach.
     */
    private ContentObserver observer = new CompanionsObserver(this, null);

    /**
     * Adapter callback on a route card click.
     *
     * @param routeId Id of the clicked companion's route
     */
    @Override
    public void onRouteCardClick(final long routeId) {
        IntentNavigator.openRouteDetail(getActivity(), routeId);
    }

    /**
     * Adapter callback on item view click
     *
     * @param v    View which raises event
     * @param item Click item
     */
    @Override
    public void onCompanionItemClick(final View v, final CompanionItem item) {
        // The row's image and text views are handed to the profile screen for its transition.
        View imageView = v.findViewById(R.id.image);
        View textView = v.findViewById(R.id.text);

        IntentNavigator.openProfileWithTransitions(getActivity(), item.userId,
                item.name, item.photoUrl, imageView, textView);
    }

    /**
     * Adapter callback on action button click
     *
     * @param v    View which raises event
     * @param item Click item
     */
    @Override
    public void onCompanionActionClick(final View v, final CompanionItem item) {
        IntentNavigator.openMessages(getActivity(), item.userId, item.name, item.photoUrl);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with a null cursor, so no rows show until onCursorLoaded swaps one in; it is
        // created once per fragment and attached again in each onViewCreated.
        adapter = new CompanionCursorAdapter(getActivity(), null);
        adapter.setCompanionListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_companions, container, false);
    }

    @Override
    public void onViewCreated(final View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        getRecyclerView().setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The network sync runs only when both the timestamp for TAG has expired and a connection
        // exists; otherwise cached rows show right away. In the sync branch the loader is not
        // started here, because onSyncSuccess and onSyncFailure both start it with restartLoader.
        if (AppPreferences.isTimestampExpired(getActivity(), TAG) && AppUtils.isNetworkConnected(getActivity())) {
            showProgress();
            loadData();
        } else {
            showContentImmediately();
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // notifyForDescendants is false, so only notifications for routesUri itself, and not for
        // its child URIs, mark a reload.
        context.getContentResolver().registerContentObserver(RouteContract.routesUri, false, observer);
    }

    @Override
    public void onDetach() {
        // Each release step has its own try block, so a failure while unregistering does not skip
        // the loader and cursor cleanup.
        try {
            getActivity().getContentResolver().unregisterContentObserver(observer);
        } catch (Exception e) {
            Log.e(TAG, "onDetach", e);
        }
        try {
            getLoaderManager().destroyLoader(0);
            if (adapter != null) {
                // The adapter is given a null cursor before the reference is dropped, so it no
                // longer holds the loaded rows.
                adapter.changeCursor(null);
                adapter = null;
            }
        } catch (Throwable e) {
            Log.e(TAG, "onDetach", e);
        }
        super.onDetach();
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        // Queries every column of the user's companions, ordered by companion_user_id ascending.
        final CursorLoader cl = new CursorLoader(getActivity(), CompanionsContract.myCompanionsUri(),
                null, null, null, "companion_user_id ASC");
        return cl;
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        // The raw LoaderCallbacks type delivers Object, so the result is cast to the Cursor that
        // the CursorLoader from onCreateLoader yields.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        adapter.swapCursor(null);
    }

    public void onCursorLoaded(final Loader loader, final Cursor data) {
        Log.d(TAG, "onLoadFinished id=" + loader.getId() + " = " + data.getCount());
        // Both the first load and a pull-to-refresh end here: the rows are swapped in, the list
        // shows without a fade, and the refresh spinner stops.
        adapter.swapCursor(data);
        showContentImmediately();
        setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Route changes seen while the screen was away cause one reload here; the flag is cleared
        // first so later resumes do not reload again.
        if (reloadPending) {
            reloadPending = false;
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Handle result of data
     *
     * @param action
     */
    @Override
    protected void onSyncSuccess(final String action, final Bundle data) {
        Log.d(TAG, "onResultSuccess action: " + action);
        // Only the companions load refreshes data; it saves the time so that the next start within
        // the expiry window uses the cache. Any other action only closes the progress dialog.
        if (action.equals("action_companions_load")) {
            setRefreshing(false);
            AppPreferences.saveCurrentTimestamp(getActivity(), TAG);
            getLoaderManager().restartLoader(0, null, this);
        } else {
            hideProgressDialog();
        }
    }

    /**
     * Handle result of data
     *
     * @param action
     * @param data
     */
    @Override
    protected void onSyncFailure(final String action, final Bundle data) {
        Log.d(TAG, "onResultFailed action: " + action);
        // A failed load still restarts the loader, so cached rows replace the progress view, and
        // the error appears only through showLoadErrorIfOffline. Other actions close the dialog
        // and show a general load error.
        if (action.equals("action_companions_load")) {
            setRefreshing(false);
            getLoaderManager().restartLoader(0, null, this);
            showLoadErrorIfOffline();
        } else {
            hideProgressDialog();
            showLoadError();
        }
    }

    @Override
    public void loadData() {
        // The Handler uses the calling thread's looper; the runnable fires 500 ms later and does
        // nothing if the fragment has lost its activity by then.
        new Handler().postDelayed(new CompanionsRefreshRunnable(this), 500);
    }

}
