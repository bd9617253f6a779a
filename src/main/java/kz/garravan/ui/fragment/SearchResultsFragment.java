/*
 * Lists route search results from a local content provider and fetches further pages through a
 * sync service. A request starts from the arguments (only when the cached timestamp has expired
 * and a network is connected), from a new search returned to onActivityResult, or from a sort
 * change. Each reply arrives in onSyncSuccess or onSyncFailure; first-page replies restart the
 * cursor loaders that feed RouteAdapter2. Paging state is shared with the helper listeners: offset
 * moves in steps of 10, loadingMore blocks duplicate loads, and moreDataAvailable with the
 * adapter's retry row decides whether scrolling may trigger the next page.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import kz.garravan.R;
import kz.garravan.domain.model.SearchAdvanced;
import kz.garravan.domain.model.SearchSimple;
import kz.garravan.provider.SearchHistContract;
import kz.garravan.provider.SearchResultsContract;
import kz.garravan.service.SyncRestService;
import kz.garravan.ui.activity.SearchResultDetailActivity;
import kz.garravan.ui.adapter.RouteAdapter2;
import kz.garravan.ui.adapter.RouteClickListener2;
import kz.garravan.ui.widget.EmptyDataView;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;

public class SearchResultsFragment extends BaseSyncFragment implements LoaderManager.LoaderCallbacks, RouteClickListener2 {

    public static final String TAG = SearchResultsFragment.class.getSimpleName();

    private EmptyDataView emptyView;
    /**
     * Package-visible so the scroll and retry listeners can post loadMoreRunnable on it; it is
     * created in onViewCreated.
     */
    Handler handler;

    private LoadMoreScrollListener2 scrollListener;
    final private int loadDelayMillis = 500;
    final private int pageLimit = 2;
    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private View progressBar;
    RouteAdapter2 adapter;

    /**
     * Columns for the route list. The click handlers read _id, user_id, name, surname, photo_3 and
     * the point names from rows of this projection.
     */
    private String[] projection = new String[]{
            "_id",
            "user_id",
            "route_id",
            "is_back_route",
            "state",
            "name",
            "surname",
            "gender",
            "photo_3",
            "rating",
            "rating_position",
            "auto_model_name",
            "auto_year",
            "start_point_x",
            "start_point_y",
            "start_point_name",
            "start_point_mark",
            "end_point_x",
            "end_point_y",
            "end_point_name",
            "end_point_mark",
            "start_date_time",
            "end_date_time",
            "is_periodical",
            "weekdays",
            "is_two_way",
            "start_time",
            "end_time",
            "price",
            "is_driver"
    };

    /**
     * Starts a fresh first page at offset 0 for whichever search the bundle carries; advanced wins
     * if both keys are present. The stored total count is set to -1 until the server reports one.
     * A null bundle does nothing. resumePaging re-attaches the scroll listener removed by applySort
     * and onActivityResult.
     */
    private void refreshData(Bundle bundle) {
        if (bundle != null) {
            resumePaging();
            AppPreferences.setSearchTotalCount(getContext(), -1);
            // A new search always requests page size 10 from offset 0; loadNextPart then adds 10
            // for each later page.
            offset = 0;
            if (bundle.containsKey("search_advanced")) {
                Log.d(TAG, "refreshData Advanced");
                setProgressVisible(true);
                advancedSearch = bundle.getParcelable("search_advanced");
                // Clearing the simple search makes loadNextPart, applySort and getSortIndex use
                // the advanced one.
                simpleSearch = null;
                getActivity().startService(SyncRestService.searchAdvancedIntent(getActivity(), syncReceiver, "action_search_advanced", advancedSearch, 10, offset));
            } else if (bundle.containsKey("search_simple")) {
                Log.d(TAG, "refreshData Simple");
                setProgressVisible(true);
                // advancedSearch is left as it is, but every reader tests simpleSearch first, so
                // the simple search takes over.
                simpleSearch = bundle.getParcelable("search_simple");
                getActivity().startService(SyncRestService.searchSimpleIntent(getActivity(), syncReceiver, "action_search_simple", simpleSearch, 10, offset));
            }
        }
    }

    /**
     * Set by the scroll listener and by onStart, and cleared on every search or page reply and in
     * onStop. While it is true, a page load is queued or running.
     */
    boolean loadingMore = false;
    private boolean moreDataAvailable = true;

    public boolean isMoreDataAvailable() {
        return moreDataAvailable;
    }

    /**
     * Re-runs the current search with a new sort from the first page. It removes the scroll
     * listener and jumps to the top; refreshData then re-adds the listener through resumePaging.
     * If neither search is set, the listener stays removed and paging is off.
     */
    void applySort(String sortMode, String sortDirection) {
        // Restores the adapter's has-more state, which an exhausted earlier result may have
        // cleared.
        if (!adapter.hasMore()) {
            adapter.setHasMore(true);
        }
        recyclerView.removeOnScrollListener(scrollListener);
        layoutManager.scrollToPosition(0);
        if (simpleSearch != null) {
            simpleSearch.setSortMode(sortMode);
            simpleSearch.setSortDirection(sortDirection);
            Bundle searchBundle = new Bundle();
            searchBundle.putParcelable("search_simple", simpleSearch);
            refreshData(searchBundle);
        } else {
            if (advancedSearch != null) {
                advancedSearch.setSortMode(sortMode);
                advancedSearch.setSortDirection(sortDirection);
                Bundle searchBundle = new Bundle();
                searchBundle.putParcelable("search_advanced", advancedSearch);
                refreshData(searchBundle);
            }
        }
    }

    private SearchSimple simpleSearch = null;
    private SearchAdvanced advancedSearch = null;

    /**
     * Carries a pending page load across onStop and onStart so it can be reposted.
     */
    private boolean refreshPending = false;


    /**
     * Maps the active search's sort to the sort dialog's item index, the inverse of
     * SortChoiceListener: default/direct 0, default/reverse 1, price/direct 2, price/reverse 3.
     * With no search the result is 0. Any mode other than price counts as default, and any
     * direction other than reverse counts as direct; for example, mode "date" with "reverse" gives
     * 1.
     */
    private int getSortIndex() {
        String sortMode = "default";
        String sortDirection = "direct";
        if (simpleSearch != null) {
            sortMode = simpleSearch.getSortMode();
            sortDirection = simpleSearch.getSortDirection();
        } else {
            if (advancedSearch != null) {
                sortMode = advancedSearch.getSortMode();
                sortDirection = advancedSearch.getSortDirection();
            }
        }
        Log.d(TAG, "sortMode = " + sortMode + " sortDirection = " + sortDirection);
        if (sortMode.equals("price")) {
            return sortDirection.equals("reverse") ? 3 : 2;
        } else {
            return sortDirection.equals("reverse") ? 1 : 0;
        }
    }

    /**
     * Hiding the progress fades the list in from alpha 0 over 500 ms after a 100 ms delay, but
     * only when the list was not already visible, so repeated calls do not restart the fade.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setAlpha(0.0F);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.animate().alpha(1.0F).setDuration(500).setStartDelay(100).start();
            }
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lets handleLoaderResult derive the cached offset on the first list load only.
     */
    private boolean loadedOnce = false;

    /**
     * Restored from preferences in onActivityCreated and updated when a first-page reply carries
     * total_count.
     */
    private int totalCount = -1;

    final Runnable loadMoreRunnable = new LoadMoreRunnable2(this);

    /**
     * The "iam" value of the newest search history row, preselected in the request dialog's
     * spinner.
     */
    private int spinnerSelection = 0;

    /**
     * First-page replies stamp the cache time and restart both loaders. Page replies only update
     * paging state. A reply with fewer than 10 rows ends paging: count 7 sets moreDataAvailable to
     * false, count 10 keeps it true.
     */
    @Override
    protected void onSyncSuccess(String action, Bundle data) {
        boolean moreAvailable;
        Log.d(TAG, "onResultSuccess action: " + action);
        if (action.equals("action_search_simple") || action.equals("action_search_advanced")) {
            setProgressVisible(false);
            // A fresh timestamp under this tag makes onActivityCreated read from the cache instead
            // of the server until the timestamp expires.
            AppPreferences.saveCurrentTimestamp(getActivity(), TAG);
            getLoaderManager().restartLoader(LOADER_ROUTE_LIST, null, this);
            getLoaderManager().restartLoader(LOADER_SEARCH_HIST, null, this);
            moreAvailable = data.getInt("count") >= 10;
            setMoreDataAvailable(moreAvailable);
            loadingMore = false;
            // The total is stored only when the reply carries it; otherwise the -1 set by
            // refreshData stays.
            if (data.containsKey("total_count")) {
                totalCount = data.getInt("total_count");
                AppPreferences.setSearchTotalCount(getTWApplication(), totalCount);
            }
        } else if (action.equals("action_search_simple_more") || action.equals("action_search_advanced_more")) {
            moreAvailable = data.getInt("count") >= 10;
            setMoreDataAvailable(moreAvailable);
            loadingMore = false;
        }
        // Runs for every action, including ACTION_REQUEST_POST, so it also closes the progress
        // dialog shown by RequestPostClickListener.
        hideProgressDialog();
    }

    @Override
    protected void onSyncFailure(String action, Bundle data) {
        Log.d(TAG, "onResultFailed action: " + action);
        hideProgressDialog();
        if (action.equals("action_search_simple") || action.equals("action_search_advanced")) {
            setProgressVisible(false);
            getLoaderManager().restartLoader(LOADER_ROUTE_LIST, null, this);
            getLoaderManager().restartLoader(LOADER_SEARCH_HIST, null, this);
            showLoadErrorIfOffline();
            pausePaging();
            loadingMore = false;
        } else if (action.equals("action_search_simple_more") || action.equals("action_search_advanced_more")) {
            pausePaging();
            showLoadErrorIfOffline();
            loadingMore = false;
        } else if (action.equals("ACTION_REQUEST_POST")) {
            showLoadError();
        }
    }

    final private int LOADER_ROUTE_LIST = 0;
    private static final int LOADER_SEARCH_HIST = 1;

    /**
     * Moves offset forward one page before requesting, so the first page at 0 is followed by 10,
     * 20 and so on. The simple search is tried before the advanced one. The reply arrives under
     * the *_more action names.
     */
    final void loadNextPart() {
        offset += 10;
        if (simpleSearch != null) {
            Log.d(TAG, "SearchSimple doLoadNextPart offset=" + offset + " count=10");
            getActivity().startService(SyncRestService.searchSimpleIntent(getActivity(), syncReceiver, "action_search_simple_more", simpleSearch, 10, offset));
        } else if (advancedSearch != null) {
            Log.d(TAG, "SearchAdvanced doLoadNextPart offset=" + offset + " count=10");
            getActivity().startService(SyncRestService.searchAdvancedIntent(getActivity(), syncReceiver, "action_search_advanced_more", advancedSearch, 10, offset));
        }
    }

    @Override
    public void onRequestClick(View view, int p) {
        if (getActivity() != null) {
            Cursor c = adapter.moveCursorTo(p);
            final long id = c.getLong(c.getColumnIndex("_id"));
            String message = getString(R.string.post_request_message,
                    c.getString(c.getColumnIndex("start_point_name")),
                    c.getString(c.getColumnIndex("end_point_name")));
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.l_dialog_request, null);
            final EditText messageEdit = (EditText) root.findViewById(android.R.id.text1);
            final Spinner iAmSpinner = (Spinner) root.findViewById(R.id.iam);
            messageEdit.setText(message);
            iAmSpinner.setSelection(spinnerSelection);
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.post_request_title)
                    .setView(root)
                    .setPositiveButton(R.string.send, new RequestPostClickListener(this, id, iAmSpinner, messageEdit))
                    .setNegativeButton(R.string.cancel, new DismissClickListener(this))
                    .show();
        }
    }

    @Override
    public void onCompanionClick(View view, int p) {
        if (getActivity() != null) {
            Cursor c = adapter.moveCursorTo(p);
            View imageView = view.findViewById(R.id.image);
            View nameView = view.findViewById(R.id.name);
            long userId = c.getLong(c.getColumnIndex("user_id"));
            String name = AppUtils.joinNonEmpty(
                    c.getString(c.getColumnIndex("name")),
                    c.getString(c.getColumnIndex("surname")));
            String avatarUrl = c.getString(c.getColumnIndex("photo_3"));
            IntentNavigator.openProfileWithTransitions(getActivity(), userId, name, avatarUrl, imageView, nameView);
        }
    }

    @Override
    public void onMapClick(View view, int p) {
        if (getActivity() != null) {
            Cursor c = adapter.moveCursorTo(p);
            long id = c.getLong(c.getColumnIndex("_id"));
            Intent intent = new Intent();
            intent.putExtra("search_result_id", id);
            intent.setClass(getActivity(), SearchResultDetailActivity.class);
            getActivity().startActivity(intent);
        }
    }

    private int offset = 0;

    /**
     * Shows the retry row and stops scroll-triggered loads until resumePaging is called.
     */
    public void pausePaging() {
        adapter.setShowRetry(true);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Removing before adding keeps exactly one listener attached, however often this runs.
     */
    public void resumePaging() {
        adapter.setShowRetry(false);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Keeps the flag and the adapter's has-more state in step; the adapter is touched only when
     * they differ.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        this.moreDataAvailable = moreDataAvailable;
        Log.d(TAG, "setMoreDataAvailable " + moreDataAvailable);
        if (adapter.hasMore() != moreDataAvailable) {
            adapter.setHasMore(moreDataAvailable);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        progressBar.setVisibility(View.INVISIBLE);
        totalCount = AppPreferences.getSearchTotalCount(getTWApplication());
        if (getArguments() != null && AppPreferences.isTimestampExpired(getActivity(), TAG) && AppUtils.isNetworkConnected(getActivity())) { // запрос на сервер только при устаревшем кэше и наличии сети, иначе результаты из кэша
            refreshData(getArguments());
        } else {
            // Cache path: shows the stored rows and history without contacting the server.
            getLoaderManager().initLoader(LOADER_ROUTE_LIST, null, this);
            getLoaderManager().initLoader(LOADER_SEARCH_HIST, null, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { // новый поиск всегда заново запрашивает данные с сервера
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 111 triggers a refetch. If the extras are null,
        // refreshData does nothing and the scroll listener stays removed.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            recyclerView.removeOnScrollListener(scrollListener);
            layoutManager.scrollToPosition(0);
            refreshData(data.getExtras());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER_ROUTE_LIST:
                // Rows in ascending _id order, which is the order the offset arithmetic in
                // handleLoaderResult assumes.
                cursorLoader = new CursorLoader(getActivity(), SearchResultsContract.searchResultsUri, projection, null, null, "search_results._id ASC");
                break;
            case LOADER_SEARCH_HIST:
                // Newest history first, since handleLoaderResult reads only the first row.
                cursorLoader = new CursorLoader(getActivity(), SearchHistContract.searchHistUri, null, null, null, "search_hist._id DESC");
                break;
            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_search_results, menu);
        // The clear item is inflated but hidden, so its branch in onOptionsItemSelected runs only
        // if something makes it visible.
        menu.findItem(R.id.menu_clear).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_search_results, container, false);
    }

    @Override
    public void onDetach() {
        try {
            getLoaderManager().destroyLoader(LOADER_SEARCH_HIST);
            getLoaderManager().destroyLoader(LOADER_ROUTE_LIST);
            if (adapter != null) {
                adapter.changeCursor(null);
                adapter = null;
            }
        } catch (Throwable e) {
        }
        super.onDetach();
    }

    /**
     * The route-list cursor replaces the adapter's data and toggles the empty view. The history
     * cursor restores the last search so that paging and sorting work after a cache-only start.
     */
    public void handleLoaderResult(Loader loader, Cursor cursor) {
        int count = cursor.getCount();
        Log.d(TAG, "onLoadFinished " + loader.getId() + " count=" + count);
        switch (loader.getId()) {
            case LOADER_ROUTE_LIST:
                this.adapter.swapCursor(cursor);
                if (count > 0) {
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // A cached list of 10 or more rows counts as possibly having more pages.
                setMoreDataAvailable(count >= 10);
                if (!AppPreferences.isTimestampExpired(getActivity(), TAG) && !loadedOnce) { // кэш ещё актуален: подгрузка продолжится с конца закэшированного списка
                    // For example, 30 cached rows give offset 20, so the next loadNextPart asks
                    // for offset 30; with 0 rows the offset is -10 and the next request uses 0.
                    offset = cursor.getCount() - 10;
                }
                loadedOnce = true;
                break;
            case LOADER_SEARCH_HIST:
                if (cursor.moveToFirst()) {
                    // Restores the role and the search from the newest row: mode 0 builds a simple
                    // search, mode 1 an advanced one, and any other mode leaves both unchanged;
                    // the other search is not cleared.
                    spinnerSelection = cursor.getInt(cursor.getColumnIndex("iam"));
                    int mode = cursor.getInt(cursor.getColumnIndex("mode"));
                    if (mode == 0) {
                        simpleSearch = new SearchSimple(cursor);
                    } else if (mode == 1) {
                        advancedSearch = new SearchAdvanced(cursor);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoaderResult(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only the route list holds a cursor in the adapter, so only that loader needs one
        // released.
        if (loader.getId() == LOADER_ROUTE_LIST) {
            adapter.swapCursor(null);
        } else if (loader.getId() == LOADER_SEARCH_HIST) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_sort:
                // Preselects the current sort via getSortIndex; SortChoiceListener maps the chosen
                // item back to a sort and dismisses the dialog.
                new AlertDialog.Builder(getActivity()).setTitle(R.string.search_sort_title).setSingleChoiceItems(getResources().getStringArray(R.array.search_sort_array), getSortIndex(),
                        new SortChoiceListener(this)
                ).setNegativeButton(R.string.cancel, null).show();
                return true;
            case R.id.menu_clear:
                // Deletes every cached result row and the stored timestamp kept under this tag.
                getActivity().getContentResolver().delete(SearchResultsContract.searchResultsUri, null, null);
                AppPreferences.removePreferenceKey(getActivity(), TAG);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Reposts a page load that onStop cancelled, at once and with loadingMore set, so the
        // scroll listener does not queue another.
        super.onStart();
        if (refreshPending) {
            refreshPending = false;
            loadingMore = true;
            handler.post(loadMoreRunnable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(loadMoreRunnable);
        refreshPending = loadingMore;
        loadingMore = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new RouteAdapter2(getActivity(), null);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setLoadMoreListener(new RefreshClickListener(this));
        this.adapter.setRouteClickListener(this);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        this.recyclerView.setItemAnimator(itemAnimator);
        this.emptyView = (EmptyDataView) view.findViewById(android.R.id.empty);
        handler = new Handler();
        scrollListener = new LoadMoreScrollListener2(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

}
