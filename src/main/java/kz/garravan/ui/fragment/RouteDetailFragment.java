/*
 * Shows one route's details, loads its row through a CursorLoader and lets the user act on it.
 * onActivityCreated starts loader 0 for the route URI built from tripId. Each delivered cursor
 * passes through handleLoadResult to bindRoute, which fills the views, builds the SearchSimple
 * used for search and requests, and picks one state for the action button. bindRoute then
 * invalidates the menu so that onPrepareOptionsMenu reads the owner and the flags it just stored.
 * Menu items and the helper listeners start SyncRestService with syncReceiver and an action tag,
 * and onSyncSuccess and onSyncFailure hide the progress dialog and react to that tag.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.SearchSimple;
import kz.garravan.provider.RouteContract;
import kz.garravan.service.SyncRestService;
import kz.garravan.ui.view.ListItemView;
import kz.garravan.ui.view.WeekDaysView;
import kz.garravan.util.AppUtils;
import kz.garravan.util.IntentNavigator;

public class RouteDetailFragment extends BaseSyncFragment implements LoaderManager.LoaderCallbacks {

    private final String TAG = RouteDetailFragment.class.getSimpleName();

    /**
     * Used only for two-way one-time routes; other one-time routes go through
     * AppUtils.formatDateTime. The pattern follows the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * Id of the signed-in user from AccountHelper; it is compared with ownerId to decide
     * authorship in both the menu and the action button.
     */
    private long userId;
    /**
     * Owner id of the loaded route. It stays 0 until the first bindRoute, and
     * SendRequestClickListener sends it with a request.
     */
    long ownerId;
    /**
     * Route id, used for the loader URI and for the hide, show, remove and request calls.
     */
    long tripId;
    /**
     * These flags come from the last bound row and decide which of show, hide and remove appear in
     * the menu.
     */
    private boolean isActive;
    private boolean isDeletable;

    /**
     * Set to INVISIBLE in onViewCreated; bindRoute uses that state to start the single fade-in.
     */
    private View contentView;
    private ProgressBar progressBar;

    public TextView pointAText;
    public TextView pointBText;
    public TextView markAText;
    public TextView markBText;
    public TextView typeText;
    public ListItemView priceItem;
    public ListItemView startTimeItem;
    public ListItemView endTimeItem;
    public WeekDaysView weekDaysView;
    public ListItemView noteItem;
    public View noteContainer;
    public View timeContainer;
    public Button actionButton;
    public Button searchButton;
    public TextView actionLabel;

    /**
     * Built anew on each bindRoute and null before the first one; showRequestDialog and
     * ShowRouteClickListener read it.
     */
    SearchSimple route;
    /**
     * Set once by showContent and never cleared here, so the fade-in runs at most once per
     * fragment instance.
     */
    private boolean contentShown = false;
    /**
     * ContentAnimatorListener writes this while the fade-in runs; showContent reads it.
     */
    boolean animationRunning = false;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader 0 is the only one started; onCreateLoader returns null for any other id.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Bundle.getLong returns 0 when the key is missing, so -1 appears only when there are no
        // arguments at all.
        tripId = getArguments() != null ? getArguments().getLong("route_id") : -1L;
        userId = AccountHelper.getUserId(getTWApplication());

        setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        Loader loader = null;
        if (id == 0) {
            // A null projection fetches every column; tripId + "" turns the id into the path
            // segment, e.g. 42 becomes "42".
            loader = new CursorLoader(getActivity(), RouteContract.buildRouteUri(tripId + ""),
                    null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_route_detail, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.f_route_detail, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // The callbacks are untyped, so the result is cast to Cursor here.
        handleLoadResult(loader, (Cursor) cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The items handled here report true; any other item falls through to the superclass.
        boolean rc = true;
        switch (item.getItemId()) {
            case R.id.menu_remove:
                confirmRemove();
                break;
            case R.id.menu_edit:
                IntentNavigator.openRouteEdit(getActivity());
                break;
            case R.id.menu_hide:
                hideRoute();
                break;
            case R.id.menu_show:
                showRoute();
                break;
            default:
                rc = super.onOptionsItemSelected(item);
                break;
        }
        return rc;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Before the first bind, ownerId is 0 and both flags are false, so remove, show and hide
        // stay hidden.
        boolean author = (ownerId == userId);

        Log.d(TAG, "onCreateOptionsMenu author=" + author + " commonImage=" + isActive);
        // Remove needs both authorship and the is_deletable flag. Show and hide depend on opposite
        // values of isActive, so an author sees exactly one of them.
        menu.findItem(R.id.menu_remove).setVisible(author && isDeletable);
        menu.findItem(R.id.menu_show).setVisible(author && !isActive);
        menu.findItem(R.id.menu_hide).setVisible(author && isActive);
        menu.findItem(R.id.menu_edit).setVisible(author);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        contentView = (FrameLayout) view.findViewById(R.id.content);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        pointAText = (TextView) view.findViewById(R.id.point_a);
        pointBText = (TextView) view.findViewById(R.id.point_b);
        markAText = (TextView) view.findViewById(R.id.mark_a);
        markBText = (TextView) view.findViewById(R.id.mark_b);
        typeText = (TextView) view.findViewById(R.id.type);
        priceItem = (ListItemView) view.findViewById(R.id.price);
        startTimeItem = (ListItemView) view.findViewById(R.id.start_time);
        endTimeItem = (ListItemView) view.findViewById(R.id.end_time);
        weekDaysView = (WeekDaysView) view.findViewById(R.id.week_days);
        noteItem = (ListItemView) view.findViewById(R.id.note);
        noteContainer = view.findViewById(R.id.note_container);
        timeContainer = view.findViewById(R.id.time_container);
        actionButton = (Button) view.findViewById(R.id.action);
        searchButton = (Button) view.findViewById(R.id.search);
        actionLabel = (TextView) view.findViewById(R.id.action_label);

        // Kept hidden until bindRoute calls showContent, which hides the progress bar and fades
        // this view in.
        contentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hide route
     */
    private void hideRoute() {
        showProgressDialog(R.string.waiting);

        // The progress dialog goes up first so it covers the wait. The result arrives at
        // syncReceiver under "action_route_hide", which onSyncSuccess answers only by hiding the
        // dialog.
        Intent intent = SyncRestService.hideRouteIntent(getActivity(), syncReceiver, "action_route_hide", tripId);
        getActivity().startService(intent);
    }

    /**
     * Show route
     */
    private void showRoute() {
        showProgressDialog(R.string.waiting);

        // Uses the same "action_route_hide" tag as hideRoute, so onSyncSuccess and onSyncFailure
        // handle both outcomes alike.
        Intent intent = SyncRestService.restoreRouteIntent(getActivity(), syncReceiver, "action_route_hide", tripId);
        getActivity().startService(intent);
    }

    private void confirmRemove() {
        // The negative button has no listener, so Cancel only closes the dialog; the positive
        // button hands off to RemoveRouteConfirmListener.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remove_route_confirm_title)
                .setMessage(R.string.remove_route_confirm_messsage)
                .setPositiveButton(R.string.remove, new RemoveRouteConfirmListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onSyncSuccess(final String action, final Bundle result) {
        Log.d(TAG, "onResultSuccess action: " + action);

        hideProgressDialog();
        // action must be non-null. Leaving or removing closes the screen; any other successful
        // action only hides the progress dialog.
        if (action.equals("action_route_leave") || action.equals("action_route_remove")) {
            getActivity().finish();
        }
    }

    @Override
    protected void onSyncFailure(final String action, final Bundle result) {
        Log.d(TAG, "onResultFailed action: " + action);

        // Every failed action, whatever its tag, ends in the same load error.
        hideProgressDialog();
        showLoadError();
    }

    public void handleLoadResult(final Loader loader, final Cursor cursor) {

        if (loader.getId() == 0) {  // Route loader
            // Registering the notification URI lets the loader deliver a fresh cursor when this
            // route's URI is notified, so bindRoute may run many times.
            cursor.setNotificationUri(getActivity().getContentResolver(), RouteContract.buildRouteUri(tripId + ""));

            // An empty cursor binds nothing, so the content stays invisible.
            if (cursor.moveToFirst()) {
                bindRoute(cursor);
            }
        }
    }

    private void showContent() {
        // contentShown alone already blocks a repeat; animationRunning also blocks a start while
        // an animation is running.
        if (!contentShown && !animationRunning) {
            contentShown = true;
            progressBar.setVisibility(View.INVISIBLE);
            contentView.setAlpha(0);
            // The view starts half an action bar height below its place, then rises into position
            // while fading from alpha 0 to 1 over 600 ms after a 300 ms delay.
            contentView.setTranslationY(AppUtils.getActionBarHeight(getContext()) / 2);
            contentView.setVisibility(View.VISIBLE);
            contentView.animate().alpha(1.0F).translationY(0.0F).setInterpolator(new FastOutSlowInInterpolator()).setDuration(600).setStartDelay(300).setListener(new ContentAnimatorListener(this)).start();
        }
    }

    public void confirmLeave(final long routeId) {
        // UnfollowClickListener reaches this. OK hands routeId to LeaveRouteConfirmListener, and
        // Cancel only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.leave_route_confirm_title)
                .setMessage(R.string.leave_route_confirm_message)
                .setPositiveButton(R.string.ok, new LeaveRouteConfirmListener(this, routeId))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void confirmCancelRequest(final long requestId) {
        Log.d(TAG, "onCancel " + requestId);

        // Skips the dialog while the fragment is detached, because getActivity() then returns
        // null.
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm_title)
                    .setMessage(R.string.request_cancel_confirm_message)
                    .setPositiveButton(R.string.ok, new CancelRequestConfirmListener(this, requestId))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    public void showRequestDialog(final long routeId) {
        if (getActivity() != null) {

            final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.l_dialog_request, null);
            final EditText text = (EditText) dialogView.findViewById(android.R.id.text1);
            final Spinner spinner = (Spinner) dialogView.findViewById(R.id.iam);

            // Needs route to be set, which holds because only the request button, attached in
            // bindRoute, calls this. The message is prefilled with both point names.
            text.setText(getString(R.string.post_request_message, route.getaPointName(), route.getbPointName()));

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.post_request_title)
                    .setView(dialogView)
                    .setPositiveButton(R.string.send, new SendRequestClickListener(this, spinner, text))
                    .setNegativeButton(R.string.cancel, new DismissDialogListener(this)).show();
        }
    }

    private void bindRoute(final Cursor cursor) {

        // Flags are stored as integers, and only 1 counts as true.
        isActive = cursor.getInt(cursor.getColumnIndex("is_active")) == 1;
        isDeletable = cursor.getInt(cursor.getColumnIndex("is_deletable")) == 1;
        ownerId = cursor.getLong(cursor.getColumnIndex("route_owner_id"));
        long routeId = cursor.getLong(cursor.getColumnIndex("route_id"));

        String pointAName = cursor.getString(cursor.getColumnIndex("start_point_name"));
        String pointBName = cursor.getString(cursor.getColumnIndex("end_point_name"));

        String pointAMark = cursor.getString(cursor.getColumnIndex("start_point_mark"));
        String pointBMark = cursor.getString(cursor.getColumnIndex("end_point_mark"));

        boolean isPeriodical = cursor.getInt(cursor.getColumnIndex("is_periodical")) == 1;
        String weekdays = cursor.getString(cursor.getColumnIndex("weekdays"));
        // Only the exact string "1234567" counts as every day, and null weekdays give false;
        // "12345", for example, leads to the weekday view.
        boolean isEveryDay = weekdays != null ? weekdays.equalsIgnoreCase("1234567") : false;
        boolean isTwoWay = cursor.getInt(cursor.getColumnIndex("is_two_way")) == 1;

        String note = cursor.getString(cursor.getColumnIndex("note"));
        double price = cursor.getDouble(cursor.getColumnIndex("price"));

        long startDateTime = cursor.getLong(cursor.getColumnIndex("start_date_time"));
        long endDateTime = cursor.getLong(cursor.getColumnIndex("end_date_time"));

        String startTime = cursor.getString(cursor.getColumnIndex("start_time"));
        String endTime = cursor.getString(cursor.getColumnIndex("end_time"));

        // A member_request_id above 0 marks a pending request.
        long requestId = cursor.getLong(cursor.getColumnIndex("member_request_id"));
        int iam = cursor.getInt(cursor.getColumnIndex("is_driver"));
        boolean isMember = cursor.getInt(cursor.getColumnIndex("is_member")) == 1;
        boolean isOwner = (userId == ownerId);
        boolean hasRequest = (requestId > 0);
        // Derives one action state. Not owner, not member and requestId 0 gives request; a member
        // who is not the owner gets unfollow. requestId 7 with neither of those gives cancel,
        // which also covers an owner with a pending request, and an owner without one gets no
        // button.
        boolean requestEnabled = !isMember && !isOwner && !hasRequest;
        boolean unfollowEnabled = isMember && !isOwner;
        boolean cancelEnabled = hasRequest && !unfollowEnabled && !requestEnabled;

        route = new SearchSimple();
        // start_point_x is stored as latitude and start_point_y as longitude; the end point
        // follows the same mapping.
        route.setaLatitude(cursor.getDouble(cursor.getColumnIndex("start_point_x")));
        route.setaLongitude(cursor.getDouble(cursor.getColumnIndex("start_point_y")));
        route.setaPointName(pointAName);
        route.setbLatitude(cursor.getDouble(cursor.getColumnIndex("end_point_x")));
        route.setbLongitude(cursor.getDouble(cursor.getColumnIndex("end_point_y")));
        route.setbPointName(pointBName);
        route.setIam(iam);

        pointAText.setText(pointAName);
        pointBText.setText(pointBName);
        if (TextUtils.isEmpty(pointAMark)) {
            markAText.setVisibility(View.GONE);
        } else {
            markAText.setText(pointAMark);
            markAText.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(pointBMark)) {
            markBText.setVisibility(View.GONE);
        } else {
            markBText.setText(pointBMark);
            markBText.setVisibility(View.VISIBLE);
        }

        // There are three cases: the one-time label, the every-day label, or the weekday view fed
        // the raw weekday string. The last branch is reached only by periodical routes that are
        // not every day.
        if (!isPeriodical) {
            typeText.setText(R.string.route_type_onetime);
            typeText.setVisibility(View.VISIBLE);
            weekDaysView.setVisibility(View.GONE);
        } else if (isEveryDay && isPeriodical) {
            typeText.setText(R.string.route_type_everyday);
            typeText.setVisibility(View.VISIBLE);
            weekDaysView.setVisibility(View.GONE);
        } else if (isPeriodical) {
            weekDaysView.setVisibility(View.VISIBLE);
            typeText.setVisibility(View.GONE);
            weekDaysView.setWeekDaysValue(weekdays);
        }

        // A zero or negative price shows the free label instead.
        if (price > 0) {
            priceItem.setValueText(AppUtils.formatPrice(getActivity(), price) + " " + getString(R.string.price_unit));
        } else {
            priceItem.setValueText(getString(R.string.price_free));
        }

        // Two-way one-time routes format both stored instants, and two-way periodical routes keep
        // the start_time and end_time columns. One-way one-time routes format only the start, and
        // one-way periodical routes keep start_time and drop the end. Instants of 0 or less become
        // empty.
        if (isTwoWay) {
            if (!isPeriodical) {
                if (startDateTime > 0) {
                    startTime = dateFormat.format(new Date(startDateTime));
                } else {
                    startTime = "";
                }

                if (endDateTime > 0) {
                    endTime = dateFormat.format(new Date(endDateTime));
                } else {
                    endTime = "";
                }
            }
        } else {
            if (!isPeriodical) {
                if (startDateTime > 0) {
                    startTime = AppUtils.formatDateTime(new Date(startDateTime), getActivity());
                    endTime = "";
                } else {
                    startTime = "";
                    endTime = "";
                }
            } else {
                endTime = "";
            }
        }

        // An empty string hides its row.
        if (TextUtils.isEmpty(startTime)) {
            startTimeItem.setVisibility(View.GONE);
        } else {
            startTimeItem.setVisibility(View.VISIBLE);
            startTimeItem.setValueText(startTime);
        }

        if (TextUtils.isEmpty(endTime)) {
            endTimeItem.setVisibility(View.GONE);
        } else {
            endTimeItem.setVisibility(View.VISIBLE);
            endTimeItem.setValueText(endTime);
        }

        if (TextUtils.isEmpty(note)) {
            noteContainer.setVisibility(View.GONE);
        } else {
            noteItem.setValueText(note);
            noteContainer.setVisibility(View.VISIBLE);
        }

        // Hides the whole time block when neither time is left.
        if (TextUtils.isEmpty(endTime) && TextUtils.isEmpty(startTime)) {
            timeContainer.setVisibility(View.GONE);
        } else {
            timeContainer.setVisibility(View.VISIBLE);
        }

        // The listener reads route when clicked, so it always searches with the latest bound row.
        searchButton.setOnClickListener(new ShowRouteClickListener(this));

        if (requestEnabled) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.request);
            actionButton.setOnClickListener(new RequestRouteClickListener(this, routeId));
            actionLabel.setVisibility(View.GONE);

        } else if (unfollowEnabled) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.unfollow);
            actionButton.setOnClickListener(new UnfollowClickListener(this, routeId));
            actionLabel.setVisibility(View.GONE);

        } else if (cancelEnabled) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.request_cancel);
            actionButton.setOnClickListener(new CancelRequestClickListener(this, requestId));
            actionLabel.setVisibility(View.VISIBLE);

        } else {
            // Clearing the listener removes the handler that an earlier bind may have attached in
            // another state.
            actionButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(null);
            actionLabel.setVisibility(View.GONE);
        }

        // Only the first bind after the view is created animates; later binds update values on
        // content that is already visible.
        if (contentView.getVisibility() == View.INVISIBLE) {
            showContent();
        }

        // Makes the menu run onPrepareOptionsMenu again with the owner and flags just read.
        getActivity().supportInvalidateOptionsMenu();
    }

    public void searchSimilarRoutes(final SearchSimple route) {
        IntentNavigator.openSearchResults(getActivity(), route);
    }
}
