/*
 * Shows one dialog's messages in a list, pages older messages in from the server, and lets the
 * user send, select and remove them. Server work goes through SyncRestService intents tagged with
 * action names, and results return to onSyncSuccess or onSyncFailure. Those restart loader 1,
 * whose scroll mode decides in handleLoadFinished how the new cursor is swapped in and where the
 * list scrolls. Scrolling near the top queues the shared loadMoreTask, guarded by loadingMore and
 * loadMoreSent; onStop and onStart carry a queued page across a stop.
 */
package kz.garravan.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

import kz.garravan.R;
import kz.garravan.domain.model.Friend;
import kz.garravan.provider.MessagesLoader;
import kz.garravan.provider.MessagesContract;
import kz.garravan.provider.ProfileProvider;
import kz.garravan.service.SyncRestService;
import kz.garravan.ui.adapter.AvatarClickListener;
import kz.garravan.ui.adapter.MessagesAdapter;
import kz.garravan.ui.widget.SoftKeyboardHandledRelativeLayout;
import kz.garravan.ui.widget.SoftKeyboardListener;
import kz.garravan.util.IntentNavigator;

public class MessagesFragment extends BaseSyncListFragment implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener,
        AvatarClickListener, SoftKeyboardListener {

    private final String tag = MessagesFragment.class.getSimpleName();
    /**
     * A scroll that shows any of list positions 0 to 4 queues the next page.
     */
    private final int loadMoreThreshold = 4;
    private View progressBar;
    private View bottomBar;
    MessagesAdapter adapter;
    private View container;
    private View loadMoreView;
    /**
     * Created in onViewCreated; posts the initial load, load-more and reload tasks on the main
     * thread.
     */
    Handler handler;
    /**
     * Offset of the next page request. loadNextPart adds 20 before sending, and sending or
     * receiving a message adds one. A removal subtracts the removed count, and a failed page gives
     * back 20.
     */
    int messageCount = 0;
    private SoftKeyboardHandledRelativeLayout rootLayout;
    private final BroadcastReceiver newMessageReceiver = new NewMessageReceiver(this);
    /**
     * Row count of the last loader-1 cursor, set after each swap so swapCursorScrollSavePosition
     * can tell how many rows a page added.
     */
    private int dataCount = 0;
    /**
     * Keeps a second load-more task from being queued. It is cleared only after the merged page is
     * shown, or in onStop while no page request awaits its result.
     */
    private boolean loadingMore = false;
    /**
     * True from loadNextPart until the "messages_load_more" result arrives.
     */
    private boolean loadMoreSent = false;
    /**
     * Cleared once a page reports fewer than 20 messages or the history is cleared; onScroll stops
     * paging after that.
     */
    private boolean hasMore = true;
    /**
     * Set by onStop when a page was queued but not yet sent; onStart then posts it again.
     */
    private boolean pendingLoadOnStart = false;
    /**
     * Whether the last row was on screen at the last scroll, read when the soft keyboard opens.
     */
    private boolean displayingLastItem;
    /**
     * Both are recomputed on each save-position swap.
     */
    private int targetPosition;
    private int firstChildTop;
    long userId;
    private String userPhoto;
    private String userName;
    /**
     * Read by NewMessageReceiver, which skips reloading the list while this is true.
     */
    boolean paused = false;
    /**
     * Non-null only while the selection action mode is open; MessageActionCallback sets it back to
     * null.
     */
    ActionMode actionMode;

    /**
     * Used while detached, so calls on callbacks do nothing.
     */
    protected static MessagesCallbacks noOpCallbacks = new NullFragmentCallbacks();

    MessagesCallbacks callbacks = noOpCallbacks;

    /**
     * A single shared instance, so handler.removeCallbacks in onStop cancels whichever post queued
     * it.
     */
    Runnable loadMoreTask = new LoadMoreTask(this);

    /**
     * Swaps in the cursor and, when it has rows, selects the adapter's last index so the newest
     * message shows, then hides the progress bar.
     */
    private void swapCursorScrollToBottom(Cursor cursor) {
        Log.d(tag, "swapCursorScrollToBottom");
        this.adapter.swapCursor(cursor);
        // Scroll list to bottom
        if (cursor.getCount() > 0)
            getListView().setSelection(getListAdapter().getCount() - 1);
        // Show list view
        showContent();
    }

    /**
     * Saves the message locally first and then asks the server to send it. The batch inserts a
     * profile row for the user only when none exists, plus an unread, undelivered message row
     * stamped with the current time. After the batch, loader 1 restarts so the row shows at once.
     * Any exception is only logged, and then neither the reload nor the send request happens.
     */
    void sendMessage(String messageText) {
        ContentResolver resolver = getActivity().getContentResolver();
        ProfileProvider provider = new ProfileProvider(getActivity());

        // Batch operation
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        try {
            Friend friend = new Friend();
            friend.setFriend(false);
            friend.setUserId(userId);
            friend.setName(userName);
            friend.setPhoto3(userPhoto);
            // Add profile if not exists
            if(!provider.existsProfile(userId))
                ops.add(provider.insertFriendProfile(friend));
            // Add chat item
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("message_text", messageText);
            values.put("message_date", System.currentTimeMillis());
            values.put("readed", 0);
            values.put("type", 1);
            values.put("is_delivered", 0);
            values.put("is_error", 0);

            ops.add(ContentProviderOperation.newInsert(MessagesContract.CONTENT_URI)
                    .withValues(values)
                    .build());

            // A batch is applied to a single authority, so MessagesContract.CONTENT_URI has to
            // belong to "kz.garravan".
            resolver.applyBatch("kz.garravan", ops);

            // The new row shifts the older messages, so the next page offset moves by one.
            messageCount++;

            // Restart Loader
            Bundle args = new Bundle();
            args.putInt("scroll_mode", 1);
            getLoaderManager().restartLoader(1, args, this);

            // Send message to server
            Intent intent = SyncRestService.messageQueueIntent(getActivity(), syncReceiver, "messages_send", userId);
            // Start service
            getActivity().startService(intent);
        } catch (Exception ex) {
            Log.d(tag, "sendMessage", ex);
        }
    }

    /**
     * The result returns as "messages_remove", which hides the dialog, adjusts messageCount and
     * ends the action mode.
     */
    void removeMessages(long[] ids) {
        showProgressDialog(R.string.waiting);
        // Remove messages on server and client
        Intent intent = SyncRestService.removeMessagesIntent(getActivity(), syncReceiver, "messages_remove", ids);
        // Start service
        getActivity().startService(intent);
    }

    /**
     * Reloads while keeping the view near its old place. While the load-more header is row 0, a
     * last visible position equal to the old adapter count means the list was at its end. For
     * example, with count 30 and last visible 30 it selects position 31; otherwise it selects one
     * past the old first visible position.
     */
    private void swapCursorScrollToPrevious(Cursor cursor) {
        Log.d(tag, "swapCursorScrollToPrevious");
        // Scroll list to previous position
        // Get current first visible position
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        int lastVisiblePosition = getListView().getLastVisiblePosition();
        int count = adapter.getCount();
        Log.d(tag, "swapCursorScrollToPrevious " +
                "firstVisiblePosition=" + firstVisiblePosition + " " +
                "lastVisiblePosition=" + lastVisiblePosition + " " +
                "count=" + count);
        // Swap cursors
        if (lastVisiblePosition == count) {
            this.adapter.swapCursor(cursor);
            // Scroll to next position
            getListView().setSelection(count + 1);
        } else {
            this.adapter.swapCursor(cursor);
            // Scroll to next position
            Log.d(tag, "swapCursorScrollToPrevious scroll to " + firstVisiblePosition + 1);
            getListView().setSelection(firstVisiblePosition + 1);
        }
        // Show list view
        showContent();
    }

    /**
     * Restores the reading position after older rows are inserted above. It anchors on the second
     * visible child, whose index is first visible plus one, and keeps that child's top offset.
     * Example: first visible 3 gives index 4, and 20 old rows with 40 new gives 20 added, so
     * target 24 at the same top. With 5 added and a child top above 0, the offset drops to 4,
     * giving 8.
     */
    private void swapCursorScrollSavePosition(Cursor cursor) {
        Log.d(tag, "swapCursorScrollSavePosition");
        // Get current data and scroll to target position
        int firstVisibleItemIndex = getListView().getFirstVisiblePosition();
        firstVisibleItemIndex++;
        Log.d(tag, "firstVisibleItemIndex=" + firstVisibleItemIndex);
        Log.d(tag, "data count =" + dataCount);
        ListView lv = getListView();
        // Child 1 is the row after the first visible one, matching the index incremented above.
        View firstChild = lv.getChildAt(1);
        firstChildTop = 0;
        if (firstChild != null) {
            firstChildTop = firstChild.getTop();
        }

        // dataCount still holds the previous count here because handleLoadFinished updates it
        // after this swap.
        int addedCount = cursor.getCount() - dataCount;
        Log.d(tag, "added new records count=" + addedCount);
        int scrollOffset;
        if (addedCount < 20 && firstChildTop > 0)
            scrollOffset = addedCount - 1;
        else
            scrollOffset = addedCount;

        targetPosition = firstVisibleItemIndex + scrollOffset;

        // Swap cursors
        this.adapter.swapCursor(cursor);

        Log.d(tag, "Display item " + targetPosition + " on y position " + firstChildTop + " from " + adapter.getCount());
        lv.setSelectionFromTop(targetPosition, firstChildTop);
        // Paging may be queued again only now that the merged page is on screen.
        loadingMore = false;
    }

    /**
     * Requests the newest 20 messages from offset 0; the full-screen progress stays until a result
     * arrives.
     */
    final void loadFirstPart() {
        Log.d(tag, "doLoadFirstPart");
        showProgress();
        // Request first part of messages from server
        Intent intent = SyncRestService.loadMessagesPartIntent(getActivity(), syncReceiver, "messages_load", userId, 0, 20, true);
        getActivity().startService(intent);
    }

    /**
     * Advances the offset before sending, so the first call after the initial page asks for offset
     * 20; onSyncFailure gives the 20 back.
     */
    final void loadNextPart() {
        messageCount += 20;
        loadMoreSent = true;
        Log.d(tag, "doLoadNextPart offset=" + messageCount + " count=20");
        // Request next part of messages from server
        Intent intent = SyncRestService.loadMessagesPartIntent(getActivity(), syncReceiver, "messages_load_more", userId, messageCount, 20, false);
        getActivity().startService(intent);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onAvatarClick(long id, View avatar) {
        if (getActivity() != null) {
            IntentNavigator.openProfileWithTransition(getActivity(), id, userName, userPhoto, avatar);
        }
    }

    /**
     * Handles only loader 1; the loader's own mode chooses save-position, scroll-to-bottom,
     * scroll-to-previous or a plain swap. dataCount is stored after the swap so the save-position
     * path still sees the old count.
     */
    public void handleLoadFinished(Loader loader, Cursor cursor) {
        Log.d(tag, "onLoadFinished id=" + loader.getId() + " count=" + cursor.getCount());
        // Map loaderID to simplecursoradapter
        if (loader.getId() == 1) {
            MessagesLoader loader1 = ((MessagesLoader) loader);
            // An empty cursor marks the adapter as having no messages.
            this.adapter.setHasMessages(cursor.getCount() > 0);
            Log.d(tag, "Scroll Type:" + loader1.getMode());
            Log.d(tag, "User ID:" + loader1.getDialogId());
            if (loader1.isScrollSavePosition()) {
                swapCursorScrollSavePosition(cursor);
            } else if (loader1.isScrollToBottom()) {
                swapCursorScrollToBottom(cursor);
            } else if (loader1.isScrollToPrevious()) {
                swapCursorScrollToPrevious(cursor);
            } else {
                // Normal swap cursor
                adapter.swapCursor(cursor);
            }
        }
        // Save data count
        if (loader.getId() == 1)
            dataCount = cursor.getCount();
    }

    /**
     * Routes each finished server action by name to a loader refresh; actions not named here are
     * ignored.
     */
    @Override
    protected void onSyncSuccess(String action, Bundle resultData) {
        Log.d(tag, "onResultSuccess action: " + action);
        if (action.equals("messages_load")) {
            // A page shorter than 20 means the server has no older messages, so paging stops and
            // the header is removed.
            if (resultData.getInt("count") < 20) {
                hasMore = false;
                getListView().removeHeaderView(loadMoreView);
            }
            // initLoader reuses loader 1 if it already exists instead of restarting it.
            Bundle args = new Bundle();
            // Init loader
            args.putInt("scroll_mode", 1);
            //TODO сделать проверку на количество загруженных и видимых
            getLoaderManager().initLoader(1, args, this);
        } else if (action.equals("messages_load_more")) {
            // The page reply has arrived, so onStop may now clear loadingMore.
            loadMoreSent = false;
            if (resultData.getInt("count") < 20) {
                hasMore = false;
                getListView().removeHeaderView(loadMoreView);
            }
            // Restart Loader
            Bundle mbundle = new Bundle();
            // This restart's result reaches handleLoadFinished, where the loader's mode places the
            // merged page.
            mbundle.putInt("scroll_mode", 2);
            getLoaderManager().restartLoader(1, mbundle, this);
        } else if (action.equals("messages_remove")) {
            hideProgressDialog();
            // The selection size is read before finish(), because ending the mode clears the
            // selection.
            messageCount -= adapter.getSelectedCount();
            actionMode.finish();
            // With null args, onCreateLoader builds the loader with mode 0.
            getLoaderManager().restartLoader(1, null, this);
        } else if (action.equals("messages_clear")) {
            hideProgressDialog();
            // After clearing there are no older pages to fetch.
            getListView().removeHeaderView(loadMoreView);
            hasMore = false;
            adapter.setHasMessages(false);
            getLoaderManager().restartLoader(1, null, this);
        } else if (action.equals("messages_send")) {
            getLoaderManager().restartLoader(1, null, this);
        } else if (action.equals("messages_set_readed")) {
            getLoaderManager().restartLoader(1, null, this);
        }

    }

    /**
     * Inverse of showProgress.
     */
    public void showContent() {
        progressBar.setVisibility(View.INVISIBLE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Hides any progress dialog first, then falls back per action. A failed first page still shows
     * what loader 1 finds locally, and a failed page shows the reload button. A failed send
     * reloads the list and shows an error.
     */
    @Override
    protected void onSyncFailure(String action, Bundle resultData) {
        Log.d(tag, "onResultFailed action: " + action);
        hideProgressDialog();
        if (action.equals("messages_load")) {
            // Load cached data
            Bundle args = new Bundle();
            args.putInt("scroll_mode", 1);
            // initLoader fills the list from local data so the screen is not left on the progress
            // bar.
            getLoaderManager().initLoader(1, args, this);
            showContent();
            showReloadButton();
            showLoadErrorIfOffline();
        } else if (action.equals("messages_load_more")) {
            // The page was not fetched, so the offset goes back for the retry.
            messageCount -= 20;
            // loadingMore stays true here, so further scrolling does not retry; the reload button
            // posts loadMoreTask instead.
            loadMoreSent = false;
            showReloadButton();
            showLoadErrorIfOffline();
        } else if (action.equals("messages_send")) {
            // Restart Loader
            getLoaderManager().restartLoader(1, null, this);
            showLoadError();
        } else {
            showLoadError();
        }

    }

    /**
     * This and showReloadButton switch the header between its spinner and its reload button.
     */
    public void showLoadMoreProgress() {
        loadMoreView.findViewById(R.id.load_progress_bar).setVisibility(View.VISIBLE);
        loadMoreView.findViewById(R.id.reload).setVisibility(View.INVISIBLE);
    }

    public void showReloadButton() {
        loadMoreView.findViewById(R.id.load_progress_bar).setVisibility(View.INVISIBLE);
        loadMoreView.findViewById(R.id.reload).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSoftKeyboardShow() {
        Log.d(tag, "onSoftKeyboardShow mIsDisplayingLastItem=" + displayingLastItem);
        // Posting to the view runs the scroll after the keyboard's layout change. It is done only
        // when the last row was visible, so a user reading older rows is not moved.
        if (displayingLastItem) {
            getView().post(new ScrollToBottomTask(this));
        }
    }

    @Override
    public void onSoftKeyboardHide() {
        Log.d(tag, "onSoftKeyboardHide");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts with no cursor; rows arrive through loader 1 after the first sync result.
        adapter = new MessagesAdapter(getContext(), null, userPhoto);
        adapter.setOnAvatarClickListener(this);
        // Starts as having messages; handleLoadFinished sets the real value.
        adapter.setHasMessages(true);
        // The first page request is posted 500 ms later through handler, which onViewCreated
        // created before this callback.
        setListAdapter(adapter);

        // Load data from server
        handler.postDelayed(new InitialLoadTask(this), 500);

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Log.d(tag, "onAttach");
        // The host activity must implement MessagesCallbacks; otherwise attaching fails with
        // ClassCastException.
        if (!(getActivity() instanceof MessagesCallbacks))
            throw new ClassCastException("Activity must implement fragment's callbacks.");

        callbacks = (MessagesCallbacks) getActivity();

        // The receiver registered here is unregistered in onDetach.
        IntentFilter newFilter = new IntentFilter();
        // Add action
        newFilter.addAction("kz.garravan.ACTION_MESSAGES_NEW");
        // Register broadcast receiver
        getActivity().registerReceiver(newMessageReceiver, newFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");

        setHasOptionsMenu(true);

        // Without arguments, userId stays 0 and the name and photo stay null.
        if (getArguments() != null) {
            userId = getArguments().getLong("user_id");
            userName = getArguments().getString("user_name");
            userPhoto = getArguments().getString("user_photo");
        }

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d(tag, "onCreateLoader:" + id);
        MessagesLoader loader = null;
        // Any other id yields null; loader 1 is the only one used.
        if (id == 1) {
            // Mode 0 when args are null, as in the plain restarts after sync results.
            int scrollType = 0;
            if (args != null)
                scrollType = args.getInt("scroll_mode");
            Log.d(tag, "Scroll Type On Create:" + scrollType);
            loader = new MessagesLoader(getActivity(), scrollType, userId);
        }

        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.f_messages, menu);
        // Hidden item 110 is matched in onOptionsItemSelected and reloads with mode 3.
        menu.add(Menu.NONE, 110, Menu.NONE, "Scroll To Previous").setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.f_messages, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(tag, "onDetach");
        // Undoes onAttach: the receiver is removed and the no-op callbacks take over, so later
        // calls reach no activity.
        getActivity().unregisterReceiver(newMessageReceiver);
        callbacks = noOpCallbacks;
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        handleLoadFinished(loader, (Cursor) cursor);
    }

    /**
     * Detaches the adapter from the loader's old cursor.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // Clear the Adapter of previous data
        if (adapter != null)
            adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 110:
                // Load previous
                Bundle bundle = new Bundle();
                bundle.putInt("scroll_mode", 3);
                getLoaderManager().restartLoader(1, bundle, this);
                break;
            // The positive button starts the server-side clear through ClearHistoryListener.
            case R.id.menu_remove_history:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.remove_history_confirm_title);
                builder.setMessage(R.string.remove_history_confirm_message);
                builder.setPositiveButton(R.string.ok, new ClearHistoryListener(this));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            default:
                // Unmatched items go to the superclass, whose result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // NewMessageReceiver reads this flag.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Queues the next page when the top of the list is near and paging is allowed, delaying the
     * request by 1000 ms. Example: firstVisibleItem 3, with loadingMore false and hasMore true,
     * posts loadMoreTask once; later scroll events skip it until loadingMore clears.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: first 10 with 8 visible and a total of 18 means the last row is on screen.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // An empty adapter makes no paging request and leaves displayingLastItem as it was.
        if ((adapter == null) || (adapter.getCount() == 0)) {
            return;
        }
        if (!loadingMore && hasMore && (firstVisibleItem <= loadMoreThreshold)) {
            loadingMore = true;
            Log.d(tag, "Load More Data firstVisibleItem:" + firstVisibleItem);
            handler.postDelayed(loadMoreTask, 1000);
        }
        // Check if the last item is visible.
        displayingLastItem = (lastInScreen == totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // A page that was queued but not sent before the stop is posted again right away, with
        // loadingMore set so scrolling does not queue a second one.
        if (pendingLoadOnStart) {
            pendingLoadOnStart = false;
            loadingMore = true;
            handler.post(loadMoreTask);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels a queued, unsent page. If a request is in flight, loadingMore stays true so no
        // second page is queued. If a page was only queued, pendingLoadOnStart re-posts it in
        // onStart; otherwise paging is reset.
        handler.removeCallbacks(loadMoreTask);
        pendingLoadOnStart = loadingMore && !loadMoreSent;
        loadingMore = loadMoreSent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(tag, "onViewCreated");
        rootLayout = (SoftKeyboardHandledRelativeLayout) view.findViewById(
                R.id.root);
        rootLayout.setOnSoftKeyboardVisibilityChangeListener(this);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
        bottomBar = view.findViewById(R.id.bottom_bar);
        container = view.findViewById(R.id.container);
        // Add the load more header to the list view
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The header is inflated without a parent and added as list row 0, which the position
        // arithmetic in the click listeners relies on.
        loadMoreView = inflater.inflate(R.layout.l_load_more, null);
        loadMoreView.findViewById(R.id.reload).setOnClickListener(new ReloadClickListener(this));
        showLoadMoreProgress();
        getListView().addHeaderView(loadMoreView);
        getListView().setDividerHeight(0);
        setListAdapter(adapter);
        // Send click listener
        view.findViewById(R.id.btn_send).setOnClickListener(new SendClickListener(this));
        // Multiselection
        getListView().setOnItemLongClickListener(new ItemLongClickListener(this));
        getListView().setOnItemClickListener(new ItemClickListener(this));
        // init handler
        this.handler = new Handler();
        // Setup the scroll listener
        getListView().setOnScrollListener(this);

        // Show progress
        showProgress();
        Log.d(tag, "EmptyView = " + getListView().getEmptyView());
    }

}
