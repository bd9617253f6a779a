/*
 * Lists the visitors of an existing event and lets the event owner invite more friends and change
 * each invitation from a context menu. Visitors are copied from the event argument in onCreate and
 * handed to a VisitorAdapter in onViewCreated, which is then changed in place. Server actions run
 * as loaders: cancel and resend go through VisitorStateLoaderCallbacks on ids 1 and 2, and friends
 * picked in FriendsChoiceActivity go through VisitorsLoaderCallbacks on id 3. StatusChangedEvents
 * posted on the Otto bus reach onEventVisitorChangeState while the fragment is resumed and update
 * the matching row.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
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
import android.widget.Button;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.garravan.R;
import kz.garravan.bus.BusHolder;
import kz.garravan.bus.StatusChangedEvent;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventVisitor;
import kz.garravan.ui.activity.FriendsChoiceActivity;
import kz.garravan.ui.adapter.VisitorAdapter;
import kz.garravan.ui.adapter.VisitorListener;
import kz.garravan.ui.view.DividerItemDecoration;
import kz.garravan.ui.widget.RecyclerContextMenuInfo;
import kz.garravan.ui.widget.RecyclerView;
import kz.garravan.util.IntentNavigator;

public class EventVisitorsFragment extends BaseSyncFragment implements VisitorListener {

    public static final String TAG = EventVisitorsFragment.class.getSimpleName();

    /**
     * One shared no-op listener stands in before attach and after detach, so callbacks is never
     * null.
     */
    protected static ItemCountListener DEFAULT_CALLBACKS = new NoopFragmentCallbacks();
    VisitorAdapter adapter;
    Event event;
    private ArrayList visitors = new ArrayList();
    private View emptyView;
    private Button inviteButton;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Replaced by the host activity in onAttach and reset to the no-op in onDetach.
     */
    ItemCountListener callbacks = DEFAULT_CALLBACKS;
    /**
     * Mind the names: inviteLoaderCallbacks is VisitorStateLoaderCallbacks and serves the
     * per-visitor cancel and resend loaders, while stateLoaderCallbacks is VisitorsLoaderCallbacks
     * and serves the picked-friends loader.
     */
    private final LoaderManager.LoaderCallbacks inviteLoaderCallbacks = new VisitorStateLoaderCallbacks(EventVisitorsFragment.this);
    private final LoaderManager.LoaderCallbacks stateLoaderCallbacks = new VisitorsLoaderCallbacks(this);

    public static EventVisitorsFragment newInstance(Event event) {
        final EventVisitorsFragment f = new EventVisitorsFragment();
        final Bundle args = new Bundle();
        args.putParcelable("event", event);

        f.setArguments(args);

        return f;
    }

    public void pickFriends() {

        Intent intent = new Intent();

        // The ids of everyone already listed go to the chooser. For visitors with user ids 7 and
        // 12 the extra is [7, 12]; with an empty list the extra is left out.
        List<EventVisitor> visitors = adapter.getVisitors();
        if (visitors.size() > 0) {
            long[] friendsIds = new long[visitors.size()];
            for (int i = 0; i < visitors.size(); i++) {
                friendsIds[i] = visitors.get(i).getUserId();
            }
            intent.putExtra("friends_ids", friendsIds);
        }

        intent.putExtra("multy_choice_mode", true);

        intent.setClass(getActivity(), FriendsChoiceActivity.class);
        // Request code 100 is the one onActivityResult matches.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onItemClick(View view, int position) {
        EventVisitor visitor = adapter.getVisitor(position);
        View iconView = view.findViewById(R.id.image);
        View titleView = view.findViewById(R.id.text);
        IntentNavigator.openVisitorProfile(getActivity(), visitor, iconView, titleView);
    }

    @Override
    protected void onSyncFailure(String action, Bundle bundle) {
    }

    @Override
    protected void onSyncSuccess(String action, Bundle bundle) {
    }

    @Override
    protected void onLoaderDataError(Loader loader) {
        showLoadError();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);

        // Loader 3 starts only after a successful return that carries friends_ids. The whole
        // extras bundle becomes its arguments, and restartLoader drops any earlier run of that id.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("friends_ids")) {
                getLoaderManager().restartLoader(3, data.getExtras(), stateLoaderCallbacks);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
        // A host that does not implement ItemCountListener makes attach fail immediately.
        if (!(activity instanceof ItemCountListener)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }

        callbacks = (ItemCountListener) activity;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d(TAG, "onContextItemSelected");
        super.onContextItemSelected(item);
        // The menu info must be a RecyclerContextMenuInfo that carries the adapter position of the
        // long-pressed row.
        RecyclerContextMenuInfo menuInfo = (RecyclerContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;

        EventVisitor visitor = adapter.getVisitor(position);
        Log.d(TAG, "onContextItemSelected position="+position+" visitorId="+visitor.getUserId());
        Bundle bundle = new Bundle();
        switch (item.getItemId()) {
            // Item 100 (send again) runs loader 2 and item 101 (cancel) runs loader 1. Both pass
            // the visitor's user id as friend_id, which VisitorStateLoaderCallbacks keeps so it
            // can update that row when the loader finishes.
            case 100:
                bundle.putLong("friend_id", visitor.getUserId());
                getLoaderManager().restartLoader(2, bundle, inviteLoaderCallbacks);
                break;
            case 101:
                bundle.putLong("friend_id", visitor.getUserId());
                getLoaderManager().restartLoader(1, bundle, inviteLoaderCallbacks);
                break;
            case 102:
                // These items only post a StatusChangedEvent for this event; the row changes when
                // a registered subscriber such as onEventVisitorChangeState receives it.
                BusHolder.getBus().post(new StatusChangedEvent(event.getEventId(), visitor.getUserId(), "CANCEL"));
                break;
            case 103:
                BusHolder.getBus().post(new StatusChangedEvent(event.getEventId(), visitor.getUserId(), "OK"));
                break;
            case 104:
                BusHolder.getBus().post(new StatusChangedEvent(event.getEventId(), visitor.getUserId(), "REJECT"));
                break;
        }
        // Returns true for every item id, including ones not handled above.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // An event argument is required. Its visitor array is copied into a resizable ArrayList
        // rather than kept as the fixed-size Arrays.asList view; a null array leaves the initial
        // empty list.
        event = getArguments().getParcelable("event");
        if(event.getVisitors()!=null) {
            visitors = new ArrayList(Arrays.asList(event.getVisitors()));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.d(TAG, "onCreateContextMenu");
        super.onCreateContextMenu(menu, v, menuInfo);
        RecyclerContextMenuInfo info = (RecyclerContextMenuInfo) menuInfo;
        int position = info.position;
        EventVisitor visitor = adapter.getVisitor(position);

        // Visitors without a state get no menu. SEND or OK offers cancel (101), CANCEL or REJECT
        // offers send again (100), and any other state adds no items.
        if (!TextUtils.isEmpty(visitor.getState())) {
            if (visitor.getState().equalsIgnoreCase("SEND")||visitor.getState().equalsIgnoreCase("OK")) {
                menu.add(Menu.NONE, 101, Menu.NONE, R.string.invites_cancel);
            } else if(visitor.getState().equalsIgnoreCase("CANCEL")||visitor.getState().equalsIgnoreCase("REJECT")) {
                menu.add(Menu.NONE, 100, Menu.NONE, R.string.invites_send_again);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_event_edit_visitors, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = DEFAULT_CALLBACKS;
    }

    @Subscribe
    public void onEventVisitorChangeState(StatusChangedEvent changedEvent) {
        Log.d(TAG, "onEventVisitorChangeState " + changedEvent.toString());

        // Changes for other events are ignored; the primitive ids are compared.
        if (changedEvent.eventId != this.event.getEventId()) {
            return;
        }

        // Only the first visitor with the matching user id is updated before the whole list is
        // redrawn.
        for (EventVisitor visitor : (ArrayList<EventVisitor>) adapter.getVisitors()) {
            if (visitor.getUserId() == changedEvent.userId) {
                visitor.setState(changedEvent.state);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here means status changes posted while the fragment is paused are not
        // applied to this list.
        BusHolder.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration matches the unregister in onPause, so the subscriber is live only while
        // resumed.
        BusHolder.getBus().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter wraps the list prepared in onCreate, which the fragment lifecycle runs
        // before this method.
        adapter = new VisitorAdapter(getActivity(), visitors);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(android.R.id.empty);
        recyclerView.setEmptyView(emptyView);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        // Divider lines are inset on the left by the list-item icon size.
        RecyclerView.ItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        ((DividerItemDecoration)dividerDecoration).setLeftInset((int) getResources().getDimension(R.dimen.list_item_icon_content_size));
        recyclerView.addItemDecoration(dividerDecoration);

        adapter.setListener(EventVisitorsFragment.this);

        inviteButton = (Button) view.findViewById(R.id.invite_visitors);
        inviteButton.setOnClickListener(new PickFriendsClickListener(EventVisitorsFragment.this));
        // Only the owner sees the invite button and gets the long-press menu; for every other
        // state the list is read-only here.
        if (event.getState().equalsIgnoreCase("OWNER")) {
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            inviteButton.setVisibility(View.GONE);
        }

        if(event.getState().equalsIgnoreCase("OWNER")) {
            registerForContextMenu(recyclerView);
        }

    }

}
