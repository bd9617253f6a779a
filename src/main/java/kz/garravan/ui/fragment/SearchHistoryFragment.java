/*
 * Lists saved searches, highest id first, through a CursorLoader and returns a tapped row's id to
 * the calling activity. onItemClick sets RESULT_OK with search_hist_id and finishes the activity;
 * SearchFormFragment receives this for its history request. The clear menu item asks for
 * confirmation and then hands off to ClearHistoryClickListener, which shows a progress dialog and
 * starts ClearHistoryTask.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import kz.garravan.R;
import kz.garravan.provider.SearchHistContract;
import kz.garravan.ui.adapter.HistoryAdapter;

public class SearchHistoryFragment extends BaseSyncListFragment implements
        LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    /**
     * Package-private log tag, also used by ClearHistoryTask.
     */
    final String tag = SearchHistoryFragment.class.getSimpleName();

    private HistoryAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts without a cursor; the loader started below supplies one through
        // onLoadFinished.
        adapter = new HistoryAdapter(getActivity(), null);

        setListAdapter(adapter);

        // Start our loader.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Sync results are ignored by this screen.
     */
    @Override
    protected void onSyncSuccess(String action, Bundle resultData) {

    }

    @Override
    protected void onSyncFailure(String action, Bundle resultData) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Selects all columns of every history row, ordered by search_hist._id descending so the
        // highest id comes first.
        return new CursorLoader(getActivity(),
                SearchHistContract.searchHistUri,
                null,
                null,
                null,
                "search_hist._id DESC");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_search_hist, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_search_hist, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();

        // The adapter item is the cursor already moved to the tapped row.
        Cursor cursor = (Cursor) adapter.getItem(position);

        long searchHistItemId = cursor.getLong(cursor.getColumnIndex("_id"));

        Intent data = new Intent();
        data.putExtra("search_hist_id", searchHistItemId);
        // The result key and RESULT_OK match what SearchFormFragment.onActivityResult expects for
        // its history request.
        getActivity().setResult(Activity.RESULT_OK, data);

        getActivity().finish();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        replaceCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor when the loader resets, so the list keeps no reference to it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case R.id.menu_clear:

                // Cancel uses a null listener, which just closes the dialog; OK starts clearing
                // through ClearHistoryClickListener.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.remove_search_hist_confirm_title)
                        .setMessage(R.string.remove_search_hist_confirm_message)
                        .setPositiveButton(R.string.ok, new ClearHistoryClickListener(this))
                        .setNegativeButton(R.string.cancel, null).show();

                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void replaceCursor(Loader loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rows can be tapped only once the list view exists, so the listener is attached here.
        getListView().setOnItemClickListener(this);
    }
}
