/*
 * Friend picker backed by a FriendsLoader cursor, with a single-choice and a multi-choice mode
 * taken from the fragment arguments. In single-choice mode a tap returns the friend's id, name and
 * photo to the calling activity and finishes it. The search menu item opens FriendsSearchActivity
 * with request code 100, and a friend picked there is forwarded the same way. In multi-choice mode
 * a tap opens the profile, and the done button returns the selected ids. Network sync runs on
 * first load only when the "loaded_friends" timestamp has expired and the device is online.
 * FriendsChoiceSyncReceiver, registered only while resumed, ends the refresh.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.loader.FriendsLoader;
import kz.garravan.ui.activity.FriendsSearchActivity;
import kz.garravan.ui.adapter.FriendChoiceAdapter;
import kz.garravan.ui.adapter.FriendChoiceListener;
import kz.garravan.ui.view.DividerItemDecoration;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;

public class FriendsChoiceFragment extends RefreshableListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, FriendChoiceListener {

    public final static String TAG = FriendsChoiceFragment.class.getSimpleName();

    FriendChoiceAdapter adapter;
    /**
     * Ids from the "friends_ids" argument, handed to every FriendsLoader this fragment creates.
     */
    private List<Long> friendIds = new ArrayList<>();
    private Button doneButton;
    /**
     * Read from the "multy_choice_mode" argument; stays false when there are no arguments.
     */
    private boolean multiChoice = false;
    private final BroadcastReceiver syncCompleteReceiver = new FriendsChoiceSyncReceiver(this);

    public FriendsChoiceFragment() {
    }

    /**
     * Reads the tapped row after moveCursorTo positions the shared cursor. For example, name "Ann"
     * with surname "Lee" gives "Ann Lee", and an empty surname gives just "Ann".
     */
    public void onItemClick(View view, int position) {
        Cursor c = adapter.moveCursorTo(position);

        long friendUserId = c.getLong(c.getColumnIndex("friend_user_id"));
        String usrSurname = c.getString(c.getColumnIndex("surname"));
        String userName = c.getString(c.getColumnIndex("name"));
        String userSimpleName = userName + (!TextUtils.isEmpty(usrSurname)? " " + usrSurname : "");
        String photoUrl = c.getString(c.getColumnIndex("photo_3"));

        if (!multiChoice) {
            Intent intent = new Intent();
            // The same id goes under both "friend_id" and "user_id"; onActivityResult checks
            // "friend_id" when forwarding a search result.
            intent.putExtra("friend_id", friendUserId);
            intent.putExtra("user_id", friendUserId);
            intent.putExtra("user_name", userSimpleName);
            intent.putExtra("user_photo", photoUrl);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {

            View iconView = view.findViewById(R.id.image);
            View titleView = view.findViewById(R.id.text);

            IntentNavigator.openProfileWithTransitions(
                    getActivity(), friendUserId, userSimpleName, photoUrl,
                    iconView, titleView);
        }
    }

    @Override
    public void loadData() {
        Bundle args = new Bundle();
        args.putBoolean("sync", true);
        // restartLoader replaces any running loader, so a pull-to-refresh always gets a new loader
        // with sync on.
        getLoaderManager().restartLoader(0, args, FriendsChoiceFragment.this);
    }

    @Override
    protected void onLoaderDataError(Loader loader) {
        super.onLoaderDataError(loader);
        showLoadErrorIfOffline();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = new Bundle();
        // Both conditions must hold for a sync. Otherwise the cached rows load at once without the
        // progress view.
        if (AppPreferences.isTimestampExpired(getActivity(), "loaded_friends") && AppUtils.isNetworkConnected(getActivity())) {
            showProgress();

            //perform friend sync
            args.putBoolean("sync", true);
        } else {
            showContentImmediately();
        }
        // initLoader reuses loader 0 if it already exists, so a recreated activity keeps its data
        // instead of syncing again.
        getLoaderManager().initLoader(0, args, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode="+resultCode);
        // 100 is the request code used when launching FriendsSearchActivity from the options menu.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK)  {
                // A result without "friend_id" leaves the picker open. A missing id falls back to
                // -1.
                if (data.hasExtra("friend_id")) {
                    Intent intent = new Intent();
                    long userId = data.getLongExtra("friend_id", -1);
                    String userName = data.getStringExtra("user_name");
                    String userPhoto = data.getStringExtra("user_photo");
                    Log.d(TAG, "onActivityResult userId=" + userId);
                    intent.putExtra("friend_id", userId);
                    intent.putExtra("user_id", userId);
                    intent.putExtra("user_name", userName);
                    intent.putExtra("user_photo", userPhoto);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Starts with no cursor; onLoadFinished supplies it.
        adapter = new FriendChoiceAdapter(getActivity(), null);

        if (getArguments() != null) {

            if (getArguments().containsKey("friends_ids")) {
                long friendsIds[] = getArguments().getLongArray("friends_ids");
                for (long friendId : friendsIds) {
                    friendIds.add(friendId);
                }
            }
            multiChoice = getArguments().getBoolean("multy_choice_mode");
        }
        // Applied after the arguments are read, so the adapter sees the final mode.
        adapter.setChoiceMode(multiChoice);

        adapter.setItemClickListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        boolean sync = false;

        if (args != null) {
            // Only the key's presence counts. Any bundle holding "sync", even false, turns sync
            // on, and an empty bundle turns it off.
            sync = args.containsKey("sync");
        }
        return new FriendsLoader(getActivity(), sync, friendIds);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_friends_choice, menu);
        // Search can only return a single friend, so it is hidden in multi-choice mode.
        menu.findItem(R.id.menu_search).setVisible(!multiChoice);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_friends_choice, container, false);
        return v;
    }

    @Override
    public void onDetach() {
        // Tears down loader 0 and drops the cursor. Any Throwable here is swallowed so
        // super.onDetach still runs.
        try {
            getLoaderManager().destroyLoader(0);
            if (adapter != null) {
                adapter.swapCursor(null);
                adapter = null;
            }
        } catch (Throwable e) {
        }
        super.onDetach();
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d(TAG, "onLoadFinished count=" + data.getCount());
        // The loaded cursor replaces the adapter's current one. Then the refresh indicator stops
        // and the content is shown.
        adapter.changeCursor(data);
        handleLoaderState(loader);
        setRefreshing(false);
        showContent(!isContentShown());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_search:
                Intent intent = new Intent(getActivity(), FriendsSearchActivity.class);
                startActivityForResult(intent, 100);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the receiver is registered only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(syncCompleteReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("kz.garravan.ACTION_SYNC_COMPLETE");
        // Only the sync-complete action is delivered to FriendsChoiceSyncReceiver.
        getActivity().registerReceiver(syncCompleteReceiver, filter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        decoration.setLeftInset((int) getResources().getDimension(R.dimen.list_item_icon_content_size));
        getRecyclerView().addItemDecoration(decoration);

        getRecyclerView().setAdapter(adapter);
        doneButton = (Button) view.findViewById(R.id.complete);
        doneButton.setOnClickListener(new FriendsChoiceDoneListener(this));

        // Single-choice mode hides the done button and removes the list padding kept for it.
        if (!multiChoice){
            doneButton.setVisibility(View.INVISIBLE);
            getRecyclerView().setPadding(0,0,0,0);
        }
    }
}
