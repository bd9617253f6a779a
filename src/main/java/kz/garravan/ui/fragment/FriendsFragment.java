/*
 * Shows the user's friends from a FriendsLoader cursor. A row tap opens the profile with
 * shared-element transitions. The row's more button opens a popup handled by
 * FriendContextMenuListener, and the header shares an invite text. The first load syncs with the
 * network only when the "loaded_friends" timestamp has expired and the device is online.
 * FriendsSyncReceiver, registered between onResume and onPause, ends the refresh and saves the
 * timestamp. The sync result callbacks close the waiting dialog that RemoveConfirmListener opens
 * before a friend removal.
 */
package kz.garravan.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import kz.garravan.R;
import kz.garravan.domain.loader.FriendsLoader;
import kz.garravan.provider.FriendsContract;
import kz.garravan.ui.adapter.FriendCursorAdapter;
import kz.garravan.ui.adapter.FriendListener;
import kz.garravan.ui.view.DividerItemDecoration;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;

public class FriendsFragment extends RefreshableListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener,
        FriendListener {

    public final static String TAG = FriendsFragment.class.getSimpleName();

    private FriendCursorAdapter adapter;
    private final BroadcastReceiver syncCompleteReceiver = new FriendsSyncReceiver(this);

    public FriendsFragment() {
    }

    /**
     * Sends the invite message as plain text through a chooser, so the user picks the app.
     */
    @Override
    public void onHeaderClick() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.friends_invite_message));
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.friends_invite_title)));
    }

    /**
     * Shared body of onLoadFinished: swap in the cursor, then stop the refresh indicator and show
     * the list.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished count=" + data.getCount());
        adapter.swapCursor(data);
        handleLoaderState(loader);
        setRefreshing(false);
        showContent(!isContentShown());
    }

    public void onItemClick(View view, final int position) {
        View iconView = view.findViewById(R.id.image);
        View titleView = view.findViewById(R.id.text);

        // moveCursorTo positions the adapter's cursor on the tapped row before its columns are
        // read.
        Cursor c = adapter.moveCursorTo(position);
        long friendUserId = c.getLong(c.getColumnIndex("friend_user_id"));
        String userName = c.getString(c.getColumnIndex("name"));
        String userSurname = c.getString(c.getColumnIndex("surname"));
        String userPhoto = c.getString(c.getColumnIndex("photo_3"));

        String userSimpleName = AppUtils.joinNonEmpty(userName, userSurname);

        IntentNavigator.openProfileWithTransitions(
                getActivity(), friendUserId, userSimpleName, userPhoto,
                iconView, titleView);
    }

    @Override
    protected void onSyncSuccess(String action, Bundle resultData) {
        Log.d(TAG, "onResultSuccess action: " + action);
        // The progress dialog is hidden on success and on failure alike. Only onSyncFailure also
        // shows the load error.
        hideProgressDialog();
    }

    @Override
    public void loadData() {
        Bundle args = new Bundle();
        args.putBoolean("sync", true);
        // restartLoader forces a new loader with sync on, even if loader 0 already exists.
        getLoaderManager().restartLoader(0, args, FriendsFragment.this);
    }

    @Override
    protected void onLoaderDataError(Loader loader) {
        super.onLoaderDataError(loader);
        // The parent handles the error first; a load error is then shown only when offline.
        showLoadErrorIfOffline();
    }

    @Override
    public void onMoreClick(View view, final int position) {
        // The row's values are copied out here because the popup listener outlives this cursor
        // position. For example, name "Ann" with empty surname gives "Ann", and with surname "Lee"
        // gives "Ann Lee".
        Cursor c = adapter.moveCursorTo(position);
        long friendUserId = c.getLong(c.getColumnIndex("friend_user_id"));
        String phone = c.getString(c.getColumnIndex("phone"));
        String usrSurname = c.getString(c.getColumnIndex("surname"));
        String usrName = c.getString(c.getColumnIndex("name"));
        String usrFullName = usrName + (!TextUtils.isEmpty(usrSurname)? " " + usrSurname : "");
        String userPhoto = c.getString(c.getColumnIndex("photo_3"));

        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.f_friends_ctx, popupMenu.getMenu());
        // A null or empty phone disables the call item, so FriendContextMenuListener never dials
        // an empty number.
        popupMenu.getMenu().findItem(R.id.menu_call).setEnabled(!TextUtils.isEmpty(phone));
        popupMenu.setOnMenuItemClickListener(
                new FriendContextMenuListener(this, friendUserId, usrFullName, userPhoto, phone));
        popupMenu.show();
    }

    @Override
    protected void onSyncFailure(String action, Bundle resultData) {
        Log.d(TAG, "onResultFailed action: " + action);
        hideProgressDialog();
        // Unlike onLoaderDataError, a failed sync action always shows the load error, online or
        // not.
        showLoadError();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = new Bundle();
        // Sync only when the cached list is stale and the network is up. Otherwise show the cached
        // rows at once.
        if (AppPreferences.isTimestampExpired(getActivity(), "loaded_friends") && AppUtils.isNetworkConnected(getActivity())) {
            showProgress();

            //perform friend sync
            args.putBoolean("sync", true);
        } else {
            showContentImmediately();
        }
        // initLoader reuses an existing loader 0, so recreation does not start another sync.
        getLoaderManager().initLoader(0, args, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        adapter = new FriendCursorAdapter(getActivity(), null);
        adapter.setListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        boolean sync = false;
        if (args != null) {
            // The key's presence, not its value, turns sync on.
            sync = args.containsKey("sync");
        }
        // No id list is passed here, unlike the picker fragment.
        return new FriendsLoader(getActivity(), sync);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items 100 and 101 are added hidden and are handled in onOptionsItemSelected only if made
        // visible.
        menu.add(Menu.NONE, 100, Menu.NONE, "Clear Friends").setVisible(false);
        menu.add(Menu.NONE, 101, Menu.NONE, "Perform Manual Sync").setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_friends, container, false);
        return v;
    }

    @Override
    public void onDetach() {
        // Destroys loader 0 and releases the adapter's cursor. A Throwable is swallowed so
        // super.onDetach always runs.
        try {
            getLoaderManager().destroyLoader(0);
            if (adapter != null) {
                adapter.changeCursor(null);
                adapter = null;
            }
        } catch (Throwable e) {
        }
        super.onDetach();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's cursor is no longer valid, so the adapter must stop using it.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        ContentResolver cr = getActivity().getContentResolver();
        switch (item.getItemId()) {
            case 100: {
                // Deletes through the friends content URI with no selection; the list refreshes
                // only if the loader observes that URI.
                cr.delete(FriendsContract.CONTENT_URI, null, null);
            } break;
            case 101: {
                onRefresh();
            } break;
            default: {
                res = super.onOptionsItemSelected(item);
            } break;
        }
        return res;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that was never
        // registered throws.
        getActivity().unregisterReceiver(syncCompleteReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("kz.garravan.ACTION_SYNC_COMPLETE");
        getActivity().registerReceiver(syncCompleteReceiver, filter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter was created in onCreate and may already hold a cursor when the view is
        // built.
        getRecyclerView().setAdapter(adapter);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        decoration.setLeftInset((int) getResources().getDimension(R.dimen.list_item_icon_content_size));
        getRecyclerView().addItemDecoration(decoration);
    }
}
