/*
 * Builds and edits the invitee list of an event before it is saved, keeping every change in the
 * VisitorAdapter until the list goes back to the host. Picking friends opens FriendsChoiceActivity
 * with the current ids. On return a CursorLoader queries FriendsContract for the chosen ids, and
 * fillVisitors appends one new EventVisitor per row. Long-press menus change states or remove rows
 * in memory only. The fragment serves as its own loader callbacks and adapter listener, and
 * InviteButtonClickListener routes the invite button to pickFriends.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.EventVisitor;
import kz.garravan.provider.FriendsContract;
import kz.garravan.ui.activity.FriendsChoiceActivity;
import kz.garravan.ui.adapter.VisitorAdapter;
import kz.garravan.ui.adapter.VisitorListener;
import kz.garravan.ui.view.DividerItemDecoration;
import kz.garravan.ui.widget.RecyclerContextMenuInfo;
import kz.garravan.ui.widget.RecyclerView;
import kz.garravan.util.IntentNavigator;

/**
 * Invitee list for an event being edited. Rows come from the "event_visitors" argument, and
 * friends picked in FriendsChoiceActivity are loaded from FriendsContract and appended. Nothing
 * goes to the server here; states change locally until toNextPage or toPreviousPage hands the list
 * to the host.
 */
public class VisitorsListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks, VisitorListener {

    public static final String TAG = VisitorsListFragment.class.getSimpleName();
    /**
     * Replaced in onCreate by the argument list and handed to the adapter in onViewCreated. After
     * that, changes go through the adapter, and its getVisitors result is what the page methods
     * send.
     */
    private ArrayList visitors = new ArrayList();

    private View emptyView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private VisitorAdapter adapter;

    public void fillVisitors(Loader loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished " + cursor.getCount());
        // Rows are appended in cursor order, which is descending friends._id. Their state is left
        // unset, so the context menu offers to remove them.
        while(cursor.moveToNext()) {
            EventVisitor visitor = new EventVisitor();
            // Column indexes are looked up by name for every row.
            visitor.setUserId(cursor.getLong(cursor.getColumnIndex("friend_user_id")));
            visitor.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
            visitor.setName(cursor.getString(cursor.getColumnIndex("name")));
            visitor.setSurname(cursor.getString(cursor.getColumnIndex("surname")));
            visitor.setPhoto1(cursor.getString(cursor.getColumnIndex("photo_1")));
            visitor.setPhoto2(cursor.getString(cursor.getColumnIndex("photo_2")));
            visitor.setPhoto3(cursor.getString(cursor.getColumnIndex("photo_3")));
            adapter.addVisitor(visitor);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        EventVisitor visitor = adapter.getVisitor(position);
        View iconView = view.findViewById(R.id.image);
        View titleView = view.findViewById(R.id.text);

        IntentNavigator.openVisitorProfile(getActivity(), visitor, iconView, titleView);
    }

    @Override
    public void toNextPage() {
        Bundle bundle = new Bundle();
        // Uses the same key that onCreate reads, so the host can rebuild this page from the
        // bundle.
        bundle.putParcelableArrayList("event_visitors", adapter.getVisitors());
        getCallbacks().goToNextPage(bundle);
    }

    @Override
    public void toPreviousPage() {
        // Same payload as toNextPage, only routed to goToPreviousPage.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("event_visitors", adapter.getVisitors());
        getCallbacks().goToPreviousPage(bundle);
    }


    public void pickFriends() {
        Intent intent = new Intent();

        // The current ids go to the chooser. For example, user ids 3 and 8 give friends_ids [3,
        // 8]; an empty list leaves the extra out.
        List<EventVisitor> visitors = adapter.getVisitors();
        if(visitors.size()>0) {
            long[] friendsIds = new long[visitors.size()];
            for(int i=0;i<visitors.size();i++) {
                friendsIds[i] = visitors.get(i).getUserId();
            }
            intent.putExtra("friends_ids", friendsIds);
        }

        intent.putExtra("multy_choice_mode", true);

        intent.setClass(getActivity(), FriendsChoiceActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult requestCode="+requestCode+" resultCode="+resultCode);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("friends_ids")) {
                // Runs loader 0 with this fragment as callbacks. The extras bundle becomes
                // onCreateLoader's args, and restartLoader replaces any earlier query.
                getLoaderManager().restartLoader(0, data.getExtras(), this);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d(TAG, "onContextItemSelected");
        super.onContextItemSelected(item);
        RecyclerContextMenuInfo menuInfo = (RecyclerContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;
        EventVisitor visitor = adapter.getVisitor(position);
        // Nothing here reaches the server: 100 and 101 only rewrite the state and redraw, and 102
        // removes the row through the adapter.
        switch (item.getItemId()) {
            case 100:
                visitor.setState("SEND");
                adapter.notifyDataSetChanged();
                break;
            case 101:
                visitor.setState("CANCEL");
                adapter.notifyDataSetChanged();
                break;
            case 102: // remove from list
                adapter.removeVisitor(position);
                break;
        }
        // Returns true for every item id.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null) {
            // Without arguments the initial empty list is kept.
            visitors = getArguments().getParcelableArrayList("event_visitors");
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        Log.d(TAG, "onCreateContextMenu");
        super.onCreateContextMenu(menu, v, menuInfo);
        RecyclerContextMenuInfo info = (RecyclerContextMenuInfo) menuInfo;
        int position = info.position;
        EventVisitor visitor = adapter.getVisitor(position);
        // SEND or OK offers cancel, CANCEL or REJECT offers send again, and no state offers
        // remove. Any other state adds no items.
        if (!TextUtils.isEmpty(visitor.getState())) {
            if (visitor.getState().equalsIgnoreCase("SEND") || visitor.getState().equalsIgnoreCase("OK")) {
                menu.add(Menu.NONE, 101, Menu.NONE, R.string.invites_cancel);
            } else if (visitor.getState().equalsIgnoreCase("CANCEL") || visitor.getState().equalsIgnoreCase("REJECT")) {
                menu.add(Menu.NONE, 100, Menu.NONE, R.string.invites_send_again);
            }
        } else {
            menu.add(Menu.NONE, 102, Menu.NONE, R.string.remove);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        long[] friendsIds = args.getLongArray("friends_ids");
        // The ids are boxed so TextUtils.join, which takes objects, can print them. For ids [3, 8]
        // the selection reads friend_user_id IN (3,8).
        Long[] castedFriendsIds = new Long[friendsIds.length];
        for(int i=0;i<friendsIds.length;i++) {
            castedFriendsIds[i] = new Long(friendsIds[i]);
        }
        Log.d(TAG, "onCreateLoader "+friendsIds);
        String selection = "friend_user_id IN ("+ TextUtils.join(",", castedFriendsIds) +")";
        // Requests all columns of the matching friends, sorted by friends._id from highest to
        // lowest.
        return new CursorLoader(getActivity(), FriendsContract.CONTENT_URI,
                null,
                selection,
                null,
                "friends._id DESC"
        );
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_event_edit_visitors, container, false);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        fillVisitors(loader, (Cursor)data);
    }

    /**
     * There is nothing to release, because fillVisitors copies each row into EventVisitor objects
     * and keeps no cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VisitorAdapter(getActivity(), visitors);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(android.R.id.empty);
        recyclerView.setEmptyView(emptyView);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        adapter.setListener(VisitorsListFragment.this);
        view.findViewById(R.id.invite_visitors).setOnClickListener(new InviteButtonClickListener(VisitorsListFragment.this));

        RecyclerView.ItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        ((DividerItemDecoration)dividerDecoration).setLeftInset((int)getResources().getDimension(R.dimen.list_item_icon_content_size));
        recyclerView.addItemDecoration(dividerDecoration);

        // The context menu is registered for every user here, whereas EventVisitorsFragment
        // registers it only for the owner.
        registerForContextMenu(recyclerView);
    }
}
