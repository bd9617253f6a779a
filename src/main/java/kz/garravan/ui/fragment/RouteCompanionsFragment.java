/*
 * Shows the companions of one route, read by a CursorLoader from the companions URI built from the
 * route_id argument. On first creation with a network connection it posts a companions sync and
 * reloads when the result arrives; otherwise it reads the provider directly. After each load the
 * first row decides whether the current user may edit, which shows or hides the edit button. The
 * edit and cancel buttons toggle the adapter's delete mode. Removing a companion asks for
 * confirmation, then sends a reject request for that companion's request id.
 */
package kz.garravan.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.provider.CompanionsContract;
import kz.garravan.ui.adapter.CompanionActionListener;
import kz.garravan.ui.adapter.CompanionsAdapter;
import kz.garravan.ui.view.DividerItemDecoration;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;

/**
 * Список попутчиков маршрута. Идентификатор маршрута передаётся в
 * аргументе "route_id". Из списка открывается профиль или сообщения
 * пользователя; владелец маршрута может удалить попутчика.
 */
public class RouteCompanionsFragment extends BaseSyncFragment implements
        LoaderCallbacks, CompanionActionListener {

    private final String TAG = RouteCompanionsFragment.class.getSimpleName();

    /**
     * The handlers read companion_user_id, companion_request_id, photo_3, name and surname by
     * name, and the sort uses is_owner and companion_request_id. Those columns must stay in this
     * list.
     */
    protected static final String[] COMPANION_COLUMNS = {
        "_id",                     // 0
        "companion_user_id",       // 1
        "companion_route_id",      // 2
        "companion_request_id",    // 3
        "is_driver",               // 4
        "is_owner",                // 5
        "is_editable",             // 6
        "tracking_status_code",    // 7
        "name",                    // 8
        "surname",                 // 9
        "gender",                  // 10
        "photo_3",                 // 11
        "rating",                  // 12
        "rating_position"          // 13
    };

    /** Идентификатор маршрута */
    long routeId;
    /**
     * The signed-in user's id, compared with the first row's companion_user_id to decide canEdit.
     */
    private long userId;
    /**
     * Recomputed on every load that returns at least one row.
     */
    private boolean canEdit;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * Package-private so EditFabClickListener, CancelFabClickListener and the runnables in this
     * package can toggle delete mode and the buttons.
     */
    CompanionsAdapter adapter;
    FloatingActionButton editFab;
    FloatingActionButton cancelFab;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // showLoading uses the views found in onViewCreated, which the fragment lifecycle runs
        // before onActivityCreated.
        super.onActivityCreated(savedInstanceState);
        showLoading();
        // A restored instance or a device with no network skips the sync and shows what the
        // provider already holds.
        if (savedInstanceState == null && AppUtils.isNetworkConnected(getActivity())) {
            // Posted on the view so the sync starts 500 ms later on the UI thread. Its result then
            // restarts the loader.
            getView().postDelayed(new LoadCompanionsRunnable(this), 500);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the route id is -1. If the arguments lack "route_id", Bundle.getLong
        // returns 0.
        routeId = getArguments() != null ? getArguments().getLong("route_id") : -1;
        userId = AccountHelper.getUserId(getTWApplication());
    }

    @Override
    public Loader onCreateLoader(int id, Bundle extras) {
        // The id is passed as a string, e.g. route 42 becomes "42".
        Uri uri = CompanionsContract.routeCompanionsUri("" + routeId);
        // Sorting by is_owner descending puts the owner's row first, which onCursorLoaded relies
        // on.
        return new CursorLoader(getActivity(), uri, COMPANION_COLUMNS, null, null,
                "is_owner DESC, companion_request_id ASC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_route_companions, container, false);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    public void onCursorLoaded(Loader loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished id=" + loader.getId() + " count=" + cursor.getCount());
        // Ties the cursor to the route's companions URI, so changes notified there make the
        // CursorLoader deliver a fresh cursor.
        cursor.setNotificationUri(getActivity().getContentResolver(),
                CompanionsContract.routeCompanionsUri("" + routeId));
        adapter.swapCursor(cursor);
        showContent();
        // An empty cursor leaves canEdit and the edit button unchanged.
        if (cursor.moveToFirst()) {
            long driverId = cursor.getLong(cursor.getColumnIndex("companion_user_id"));
            // Editing needs the current user in the first row and at least one other companion.
            // For example, with userId 7 and 3 rows whose first companion_user_id is 7, canEdit is
            // true; with only that one row, it is false.
            canEdit = (driverId == userId) && cursor.getCount() > 1;
            // show and hide are called only when the visibility must change.
            if (editFab.getVisibility() != View.VISIBLE && canEdit) {
                editFab.show();
            } else if (editFab.getVisibility() == View.VISIBLE && !canEdit) {
                editFab.hide();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in fields for showLoading and showContent, which swap which of the two is visible.
        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Starts with no cursor; rows arrive through onCursorLoaded.
        adapter = new CompanionsAdapter(getActivity(), null);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);

        DefaultItemAnimator diAnim = new DefaultItemAnimator();
        recyclerView.setItemAnimator(diAnim);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        // Insets the dividers by the list item icon size, truncated to whole pixels.
        decoration.setLeftInset((int) getResources().getDimension(R.dimen.list_item_icon_content_size));

        recyclerView.addItemDecoration(decoration);
        // The adapter reports taps, message clicks and remove requests back to this fragment's
        // CompanionActionListener methods.
        adapter.setListener(this);

        editFab = (FloatingActionButton) view.findViewById(R.id.fab_edit);
        editFab.clearAnimation();
        // Both buttons start hidden. The edit button appears only after a load sets canEdit, and
        // the cancel button only in delete mode.
        editFab.setVisibility(View.GONE);
        editFab.setOnClickListener(new EditFabClickListener(this));
        cancelFab = (FloatingActionButton) view.findViewById(R.id.fab_cancel);
        cancelFab.clearAnimation();
        cancelFab.setVisibility(View.GONE);
        cancelFab.setOnClickListener(new CancelFabClickListener(this));
    }

    private void showLoading() {
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the message screen with the tapped companion.
     */
    @Override
    public void onCompanionMessageClick(View v, int position) {
        // Positions the adapter's cursor on the tapped row, then reads the user id, avatar and
        // name by column name.
        Cursor c = adapter.moveCursorTo(position);
        long id = c.getLong(c.getColumnIndex("companion_user_id"));
        String avatar = c.getString(c.getColumnIndex("photo_3"));
        String name = AppUtils.joinNonEmpty(
                c.getString(c.getColumnIndex("name")),
                c.getString(c.getColumnIndex("surname")));
        IntentNavigator.openMessages(getActivity(), id, name, avatar);
    }

    @Override
    protected void onSyncSuccess(String action, Bundle resultData) {
        Log.d(TAG, "onResultSuccess action: " + action);
        // The progress dialog is hidden after every sync result. Only the list load also restarts
        // the loader.
        hideProgressDialog();
        // On success only the list load needs a reload. For a companion removal, closing the
        // dialog is all this method does.
        if (action.equals("action_companions_load")) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    protected void onSyncFailure(String action, Bundle resultData) {
        Log.d(TAG, "onResultFailed action: " + action);
        // Closes any waiting dialog, whichever action failed.
        hideProgressDialog();
        if (action.equals("action_companions_load")) {
            // After a failed list load the loader still reads the provider, so stored companions
            // are shown. The error goes through showLoadErrorIfOffline.
            getLoaderManager().restartLoader(0, null, this);
            showLoadErrorIfOffline();
        } else {
            // A failed removal always reports the error.
            showLoadError();
        }
    }

    @Override
    public void onCompanionTap(View v, int position) {
        // Reads the tapped row by column name and passes its image and text1 views with the user
        // id, name and avatar.
        Cursor c = adapter.moveCursorTo(position);
        long id = c.getLong(c.getColumnIndex("companion_user_id"));
        String avatar = c.getString(c.getColumnIndex("photo_3"));
        String name = AppUtils.joinNonEmpty(
                c.getString(c.getColumnIndex("name")),
                c.getString(c.getColumnIndex("surname")));
        View avatarView = v.findViewById(R.id.image);
        View nameView = v.findViewById(R.id.text1);
        IntentNavigator.openProfileWithTransitions(getActivity(), id,
                name, avatar, avatarView, nameView);
    }

    @Override
    public void onCompanionRemove(View v, int position) {
        Cursor c = adapter.moveCursorTo(position);
        // The companion's request id, not the user id, is what RemoveCompanionListener sends to
        // the reject sync.
        long requestId = c.getLong(c.getColumnIndex("companion_request_id"));
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm_title)
                .setMessage(R.string.remove_route_companion_confirm_message)
                .setPositiveButton(R.string.ok, new RemoveCompanionListener(this, requestId))
                .setNegativeButton(R.string.cancel, null);
        // Nothing is sent until OK. The listener then uses "action_companion_remove", which
        // onSyncSuccess treats as a non-load action.
        dlg.show();
    }

}
