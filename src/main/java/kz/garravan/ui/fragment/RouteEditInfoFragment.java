/*
 * Edits a route's owner type, direction, schedule type, dates or weekdays, times, payment and note
 * on a form bound to the Route passed under the "route" argument. onViewCreated fills the widgets
 * from that route and wires small listener classes that reach into the package-visible views,
 * while readFormIntoRoute copies the widgets back into the same Route object. Saving validates the
 * form and starts a SyncRestService request with the inherited syncReceiver; onSyncSuccess then
 * finishes the activity. On destroy the form is read once more and handed to the host through
 * RouteCallbacks.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import kz.garravan.R;
import kz.garravan.domain.model.Route;
import kz.garravan.service.SyncRestService;
import kz.garravan.util.AppUtils;

public class RouteEditInfoFragment extends BaseSyncFragment {
    private static final String TAG = RouteEditInfoFragment.class.getSimpleName();

    private Route route;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private RouteCallbacks callbacks;

    private Spinner ownerTypeSpinner;

    private Spinner directionSpinner;
    /**
     * Package-visible because DirectionSelectedListener toggles these two views from outside the
     * class.
     */
    View departureBTitleView;
    View departureBView;
    /**
     * Package-visible for TypeSelectedListener, which swaps these date fields with the
     * days-of-week views.
     */
    TextView departureDateAView;
    TextView departureDateBView;
    private TextView departureTimeAView;

    private EditText paymentEdit;

    private Spinner typeSpinner;
    /**
     * Its text is the day list written by DaysOfWeekConfirmListener and turned into numbers by
     * AppUtils.getWeekdayNumbers on save.
     */
    TextView daysOfWeekView;
    View daysOfWeekTitleView;
    private View departureAView;
    private TextView departureTimeBView;

    private EditText commentEdit;

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
        try {
            // A host that does not implement RouteCallbacks fails here at attach time, so later
            // uses of callbacks need no type check.
            callbacks = (RouteCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the save action never appears.
        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        // Without arguments route stays null: the form keeps its defaults, saveRoute returns at
        // once and onDestroy reports nothing.
        this.route = arguments != null ? (Route) arguments.getParcelable("route") : null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_route_edit_info, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.menu_next);
        // Clicks on this custom action view go to SaveClickListener, which calls saveRoute.
        View actionView = LayoutInflater.from(getActivity()).inflate(R.layout.l_action_complete, null);
        actionView.setOnClickListener(new SaveClickListener(this));
        MenuItemCompat.setActionView(saveMenuItem, actionView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_route_edit_info, container, false);
    }

    @Override
    public void onDestroy() {
        // Passes the current form state to the host before teardown. This is skipped once onDetach
        // has cleared callbacks, or when there is no route.
        if (callbacks != null && route != null) {
            readFormIntoRoute();
            callbacks.onRouteChanged(route);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ownerTypeSpinner = (Spinner) view.findViewById(R.id.owner_type);

        directionSpinner = (Spinner) view.findViewById(R.id.direction);

        typeSpinner = (Spinner) view.findViewById(R.id.type);

        daysOfWeekView = (TextView) view.findViewById(R.id.days_of_week);
        daysOfWeekTitleView = view.findViewById(R.id.days_of_week_title);

        departureAView = view.findViewById(R.id.departure_a);
        departureDateAView = (TextView) view.findViewById(R.id.departure_date_a);
        departureTimeAView = (TextView) view.findViewById(R.id.departure_time_a);


        departureBView = view.findViewById(R.id.departure_b);
        departureBTitleView = view.findViewById(R.id.departure_b_title);
        departureDateBView = (TextView) view.findViewById(R.id.departure_date_b);
        departureTimeBView = (TextView) view.findViewById(R.id.departure_time_b);

        paymentEdit = (EditText) view.findViewById(R.id.payment);
        commentEdit = (EditText) view.findViewById(R.id.comment);

        // Position 0 means driver, two-way and periodical for these three spinners; onViewCreated
        // and readFormIntoRoute both rely on that order.
        AppUtils.fillSpinnerFromResource(ownerTypeSpinner, R.array.route_owner_type_array);
        AppUtils.fillSpinnerFromResource(directionSpinner, R.array.route_direction_array);
        AppUtils.fillSpinnerFromResource(typeSpinner, R.array.route_type_array);

        // set defaults
        departureDateAView.setVisibility(View.GONE);
        departureDateBView.setVisibility(View.GONE);
        daysOfWeekView.setOnClickListener(new DaysOfWeekClickListener(this));

        // Assign pickers
        DatePickerClickListener2 datePickerClickListener2 = new DatePickerClickListener2(this);
        // One listener instance serves both date fields; the clicked view itself becomes the
        // picker's target.
        departureDateAView.setOnClickListener(datePickerClickListener2);
        departureDateBView.setOnClickListener(datePickerClickListener2);
        TimePickerClickListener timePickerClickListener = new TimePickerClickListener(this);
        departureTimeAView.setOnClickListener(timePickerClickListener);
        departureTimeBView.setOnClickListener(timePickerClickListener);

        // Fill constant values from route
        if (route != null) {
            double payment = route.getReward();
            // Shown as the text of a double, e.g. a reward of 500 appears as "500.0".
            paymentEdit.setText("" + payment);
            // true maps to position 0 and false to 1, mirroring readFormIntoRoute.
            this.ownerTypeSpinner.setSelection(route.isDriver() ? 0 : 1);
            this.directionSpinner.setSelection(route.isTwoway() ? 0 : 1);
            if (!route.isTwoway()) {
                this.departureBTitleView.setVisibility(View.GONE);
                this.departureBView.setVisibility(View.GONE);
            } else {
                this.departureBTitleView.setVisibility(View.VISIBLE);
                this.departureBView.setVisibility(View.VISIBLE);
            }
            this.typeSpinner.setSelection(route.isPeriodical() ? 0 : 1);
            if (!route.isPeriodical()) {
                this.daysOfWeekView.setVisibility(View.GONE);
                this.daysOfWeekTitleView.setVisibility(View.GONE);
                this.departureDateAView.setVisibility(View.VISIBLE);
                this.departureDateBView.setVisibility(View.VISIBLE);
            } else {
                this.daysOfWeekView.setVisibility(View.VISIBLE);
                this.daysOfWeekTitleView.setVisibility(View.VISIBLE);
                this.departureDateAView.setVisibility(View.GONE);
                this.departureDateBView.setVisibility(View.GONE);
            }

            // Weekdays are written for every type, so switching a one-off route to periodical
            // still shows any stored days.
            AppUtils.setWeekdaysText(daysOfWeekView, route.getWeekDays());
            if (!route.isPeriodical()) {
                AppUtils.setDateText(departureDateAView, route.getStartDateTime());
                AppUtils.setTimeText(departureTimeAView, route.getStartDateTime());
                AppUtils.setDateText(departureDateBView, route.getEndDateTime());
                AppUtils.setTimeText(departureTimeBView, route.getEndDateTime());
            } else {
                // Periodical routes store times as plain strings, so they are set without date
                // formatting.
                this.departureTimeAView.setText(route.getStartTime());
                this.departureTimeBView.setText(route.getEndTime());
            }
            this.commentEdit.setText(route.getNote());
            // Route id 0 marks a new route: the date and time fields are overwritten with now for
            // A and one hour later for B, e.g. 23:30 gives B at 00:30 on the next day, since
            // Calendar.add rolls the date.
            if (route.getRouteId() == 0) {
                Date startDateTime = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.HOUR_OF_DAY, 1);
                Date endDateTime = cal.getTime();
                AppUtils.setDateText(departureDateAView, startDateTime);
                AppUtils.setTimeText(departureTimeAView, startDateTime);
                AppUtils.setDateText(departureDateBView, endDateTime);
                AppUtils.setTimeText(departureTimeBView, endDateTime);
            }
        }

        // Attached after the initial setSelection calls; each listener applies the same visibility
        // rule for a position as the block above, so both paths agree.
        directionSpinner.setOnItemSelectedListener(new DirectionSelectedListener(this));
        typeSpinner.setOnItemSelectedListener(new TypeSelectedListener(this));
    }

    /**
     * Copies the form into the route, then, with an attached activity and a valid form, shows the
     * progress dialog and starts a SyncRestService request. The outcome arrives in onSyncSuccess
     * or onSyncFailure.
     */
    final void saveRoute() {
        if (route == null) {
            return;
        }
        readFormIntoRoute();
        if (getActivity() != null && validateForm()) {
            // Ids above zero are existing routes and are modified; 0 or below creates a new route,
            // matching the new-route check in onViewCreated.
            if (route.getRouteId() > 0) {
                showProgressDialog(R.string.route_save_process);
                getActivity().startService(
                        SyncRestService.modifyRouteIntent(
                                getActivity(),
                                syncReceiver,
                                "action_route_modify",
                                route)
                );
            } else {
                showProgressDialog(R.string.route_save_process);
                getActivity().startService(
                        SyncRestService.saveRouteIntent(
                                getActivity(),
                                syncReceiver,
                                "action_route_save",
                                route)
                );
            }
        }
    }

    /**
     * Writes widget state into the route in place. Only the active type is parsed: one-off routes
     * get full date-times, periodical routes get weekday numbers and time strings. B values are
     * written only for two-way routes, so for one-way routes the route keeps whatever B values it
     * had.
     */
    private void readFormIntoRoute() {
        String paymentValue;
        // Empty text or a lone "." would make Double.parseDouble throw, so both become 0.0; e.g.
        // "12.5" parses to 12.5.
        if (TextUtils.isEmpty(paymentEdit.getText())
                || paymentEdit.getText().toString().trim().equals(".")) {
            paymentValue = "0.0";
        } else {
            paymentValue = paymentEdit.getText().toString();
        }
        route.setDriver(ownerTypeSpinner.getSelectedItemPosition() == 0);
        route.setReward(Double.parseDouble(paymentValue));
        route.setTwoway(directionSpinner.getSelectedItemPosition() == 0);
        route.setPeriodical(typeSpinner.getSelectedItemPosition() == 0);

        if (!route.isPeriodical()) {
            // Date and time texts are joined with one space and parsed together by
            // AppUtils.parseDateTime.
            String startDateTimeStr = departureDateAView.getText() + " " + departureTimeAView.getText();
            Date startDateTime = AppUtils.parseDateTime(startDateTimeStr);
            route.setStartDateTime(startDateTime);
            if (route.isTwoway()) {
                String endDateTimeStr = departureDateBView.getText() + " " + departureTimeBView.getText();
                Date endDateTime = AppUtils.parseDateTime(endDateTimeStr);
                route.setEndDateTime(endDateTime);
            }
        } else {
            route.setWeekDays(AppUtils.getWeekdayNumbers(daysOfWeekView));
            route.setStartTime(departureTimeAView.getText().toString());
            if (route.isTwoway()) {
                route.setEndTime(departureTimeBView.getText().toString());
            }
        }

        route.setNote(commentEdit.getText().toString());
    }

    /**
     * For two-way routes the B time, and for one-off ones the B date, must be non-empty. If not,
     * a toast is shown and false is returned.
     */
    private boolean validateForm() {
        // The isTwoway() && (...) grouping means one-way routes always pass; e.g. a periodical
        // two-way route with B time "08:00" passes even when the hidden B date is empty.
        if (route.isTwoway() && ((!route.isPeriodical() && TextUtils.isEmpty(departureDateBView.getText()))
                || TextUtils.isEmpty(departureTimeBView.getText()))) {
            Toast.makeText(getActivity(), R.string.route_departure_date_b_required, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onSyncSuccess(String action, Bundle extras) {
        Log.d(TAG, "onResultSuccess action: " + action);
        hideProgressDialog();
        // The check covers a result arriving after the fragment has lost its activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void onSyncFailure(String action, Bundle extras) {
        Log.d(TAG, "onResultFailed action: " + action);
        hideProgressDialog();
        // The route and form keep their values, so saving can be tried again.
        showLoadError();
    }
}
