/*
 * Collects a route search query (whom, start and end points with coordinates, and optionally route
 * type, date, weekdays and time) and hands it to the host activity through SearchListener. Field
 * values come from fragment arguments, from the last history id stored in preferences, or from a
 * row picked in SearchHistActivity. The location picker and the history screen both return through
 * onActivityResult, told apart by request code. The package-private views and locations are shared
 * with the small listener classes, which read and write them directly. advancedMode decides
 * whether submitSearch sends a simple or an advanced query.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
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

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import kz.garravan.R;
import kz.garravan.domain.model.SearchAdvanced;
import kz.garravan.domain.model.SearchSimple;
import kz.garravan.provider.SearchHistContract;
import kz.garravan.ui.activity.SearchHistActivity;
import kz.garravan.util.AppUtils;
import kz.garravan.util.ViewAnimations;

/**
 * Create search query fragment.
 */
public class SearchFormFragment extends Fragment {

    private static final String TAG = SearchFormFragment.class.getSimpleName();

    /**
     * PointALocationRunnable and PointBLocationRunnable pass the literals 100 and 101, so changing
     * these constants means changing those classes too.
     */
    private static final int PICK_POINT_A_REQUEST = 100;
    private static final int PICK_POINT_B_REQUEST = 101;
    /**
     * Request code for SearchHistActivity, whose result carries the chosen row's id under
     * search_hist_id.
     */
    private static final int OPEN_SEARCH_HIST_REQUEST = 103;

    /**
     * The host activity, cast in onAttach; it is checked for null before each callback.
     */
    private SearchListener listener;

    /**
     * Package-private so the click, swap and picker listeners can read and replace the point texts
     * directly.
     */
    TextView pointA;

    TextView pointB;

    private Spinner whomSpinner;

    /**
     * Holds the advanced fields; it is hidden in onViewCreated and changed afterwards only by
     * showAdvanced, hideAdvanced or restoreFromHistory.
     */
    private View advancedContainer;
    /**
     * Toggled by PeriodicalItemSelectedListener, so that only one of the date and weekdays rows is
     * visible.
     */
    View dateRow;
    View weekdaysRow;
    private Spinner typeSpinner;

    /**
     * Filled by the date picker, the time picker and the weekday chooser; submitSearch reads them
     * back as text.
     */
    EditText dateField;
    EditText timeField;
    EditText weekdaysField;

    // 0 - simple search, 1 - advanced search
    private int advancedMode = 0;

    /**
     * Null means no coordinates are known, and submitSearch then leaves latitude and longitude
     * unset on the query.
     */
    LatLng pointALocation;

    LatLng pointBLocation;

    /**
     * Loads one history row by id and writes its values into the form; an id of -1 or a detached
     * fragment does nothing. With animation true the advanced block expands or collapses
     * animatedly; otherwise its visibility is set at once.
     */
    private void restoreFromHistory(long id, boolean animation) {
        Log.d(TAG, "restoreInstanceState");
        if (id == -1 || getActivity() == null) {
            return;
        }

        ContentResolver cr = getActivity().getContentResolver();

        Uri uri = SearchHistContract.buildSearchHistUri(String.valueOf(id));
        int whomVal;
        String pointAName;
        double pointALong;
        double pointALat;
        String pointBName;
        double pointBLong;
        double pointBLat;
        String weekdaysText;
        String timeText;
        long dateInMs;
        int typeVal;
        int modeVal;
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, null);
            // When no row matches the id, the form is left unchanged.
            if (cursor.moveToFirst()) {
                whomVal = cursor.getInt(cursor.getColumnIndex("whom"));
                pointAName = cursor.getString(cursor.getColumnIndex("START_POINT_NAME"));
                // The X columns hold latitude and the Y columns hold longitude.
                pointALat = cursor.getDouble(cursor.getColumnIndex("START_POINT_X"));
                pointALong = cursor.getDouble(cursor.getColumnIndex("START_POINT_Y"));
                pointBName = cursor.getString(cursor.getColumnIndex("END_POINT_NAME"));
                pointBLat = cursor.getDouble(cursor.getColumnIndex("END_POINT_X"));
                pointBLong = cursor.getDouble(cursor.getColumnIndex("END_POINT_Y"));

                modeVal = cursor.getInt(cursor.getColumnIndex("mode"));
                typeVal = cursor.getInt(cursor.getColumnIndex("type"));
                weekdaysText = cursor.getString(cursor.getColumnIndex("weekdays"));
                dateInMs = cursor.getLong(cursor.getColumnIndex("DATE"));
                timeText = cursor.getString(cursor.getColumnIndex("TIME"));

                whomSpinner.setSelection(whomVal);
                pointA.setText(pointAName);
                pointB.setText(pointBName);
                // Coordinates are kept only when both are positive. For example, lat 43.2 and lng
                // 76.9 become a LatLng, while a stored 0 leaves the previous location in place.
                if (pointALat > 0 && pointALong > 0) {
                    pointALocation = new LatLng(pointALat, pointALong);
                }
                if (pointBLat > 0 && pointBLong > 0) {
                    pointBLocation = new LatLng(pointBLat, pointBLong);
                }

                // The block is toggled and the activity notified only when the stored mode differs
                // from the current one, so restoring a row in the same mode causes no animation or
                // callback.
                if (modeVal == 0 && modeVal != advancedMode) {
                    advancedMode = 0;
                    if (!animation) {
                        advancedContainer.setVisibility(View.GONE);
                    }
                    else {
                        // hideAdvanced also sets advancedMode, which is already 0 here.
                        hideAdvanced();
                    }
                    // notify container activity
                    if (this.listener != null) {
                        listener.onAdvancedModeChanged(false);
                    }
                }
                else if (modeVal == 1 && modeVal != advancedMode) {
                    Log.d(TAG, "restoreInstanceState advanced");
                    advancedMode = 1;
                    if (!animation) {
                        advancedContainer.setVisibility(View.VISIBLE);
                    }
                    else {
                        showAdvanced();
                    }
                    // notify container activity
                    if (this.listener != null) {
                        listener.onAdvancedModeChanged(true);
                    }
                }
                // A simple-mode row resets weekdays to all seven days and leaves type, date and
                // time untouched. An advanced row restores type, weekdays and time, and sets the
                // date only when it is positive.
                if (modeVal == 0) {
                    AppUtils.setWeekdaysText(weekdaysField, "1234567");
                }
                else {
                    typeSpinner.setSelection(typeVal);
                    AppUtils.setWeekdaysText(weekdaysField, weekdaysText);
                    if (dateInMs > 0) {
                        AppUtils.setDateText(dateField, new Date(dateInMs));
                    }
                    timeField.setText(timeText);
                }
            }

        } finally {
            // The cursor is closed even if reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Restore search query from fragment arguments or
     * from the last search history entry
     */
    private void restoreSearchState() {
        Log.d(TAG, "restoreInstanceState");

        // Arguments take precedence: a SearchAdvanced under search_advanced is applied directly,
        // and the stored last history id is then ignored.
        SearchAdvanced savedSearch = null;
        if (getArguments() != null) {
            savedSearch = (SearchAdvanced) getArguments().getParcelable("search_advanced");
        }

        if (savedSearch != null) {
            restoreAdvanced(savedSearch);
        }
        else {
            // restore last search
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The last history id lives in default shared preferences; -1 means none was stored.
            long lastSearchId = prefs.getLong("search_hist_last_id", -1);
            if (lastSearchId != -1) {
                // Restored without animation, since the view has just been created.
                restoreFromHistory(lastSearchId, false);
            }
        }
    }

    /**
     * Copies a SearchAdvanced into the form. Names and coordinates are always copied, so zero
     * coordinates still become a LatLng; weekdays are copied only when the route type is position
     * 1, and time only when it is non-empty. advancedMode and the container visibility are not
     * changed.
     */
    private void restoreAdvanced(SearchAdvanced savedSearch) {
        pointA.setText(savedSearch.getaPointName());
        pointB.setText(savedSearch.getbPointName());
        pointALocation = new LatLng(savedSearch.getaLatitude(), savedSearch.getaLongitude());
        pointBLocation = new LatLng(savedSearch.getbLatitude(), savedSearch.getbLongitude());

        typeSpinner.setSelection(savedSearch.getPeriodical());
        if (typeSpinner.getSelectedItemPosition() == 1) {
            AppUtils.setWeekdaysText(weekdaysField, savedSearch.getWeekdays());
        }
        if (!TextUtils.isEmpty(savedSearch.getTime())) {
            timeField.setText(savedSearch.getTime());
        }
    }

    /**
     * Builds a SearchSimple from the visible fields and, in advanced mode, wraps it in a
     * SearchAdvanced with the extra fields. The result goes to the host listener; if there is no
     * listener, the query is dropped.
     */
    public void submitSearch() {
        SearchSimple simpleSearch = new SearchSimple();

        // whom is sent as the spinner position, not as the label text.
        simpleSearch.setWhom(whomSpinner.getSelectedItemPosition());
        simpleSearch.setaPointName(pointA.getText().toString());
        simpleSearch.setbPointName(pointB.getText().toString());

        if (pointALocation != null) {
            simpleSearch.setaLatitude(pointALocation.latitude);
            simpleSearch.setaLongitude(pointALocation.longitude);
        }
        if (pointBLocation != null) {
            simpleSearch.setbLatitude(pointBLocation.latitude);
            simpleSearch.setbLongitude(pointBLocation.longitude);
        }

        if (advancedMode == 1) {
            SearchAdvanced advancedSearch = new SearchAdvanced(simpleSearch);
            advancedSearch.setPeriodical(typeSpinner.getSelectedItemPosition());
            // Position 1 sends weekday numbers. Any other position sends the parsed date, and an
            // empty or unparseable date field leaves the date unset.
            if (typeSpinner.getSelectedItemPosition() == 1) {
                advancedSearch.setWeekdays(AppUtils.getWeekdayNumbers(weekdaysField));
            }
            else {
                Date selectedDate = AppUtils.parseDate(dateField.getText().toString());
                if (selectedDate != null) {
                    advancedSearch.setDate(selectedDate);
                }
            }

            // An empty time field leaves the time unset.
            if (!TextUtils.isEmpty(timeField.getText().toString())) {
                advancedSearch.setTime(timeField.getText().toString());
            }
            if (this.listener != null) {
                listener.onAdvancedSearch(advancedSearch);
            }
        } else {
            // notify container activity
            if (this.listener != null) {
                listener.onSimpleSearch(simpleSearch);
            }
        }
    }

    /**
     * In both methods advancedMode changes before the animation starts, so a search submitted
     * during the animation already uses the new mode.
     */
    public void hideAdvanced() {
        advancedMode = 0;
        ViewAnimations.collapse(advancedContainer);
    }

    public void showAdvanced() {
        advancedMode = 1;
        ViewAnimations.expand(advancedContainer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here, after onViewCreated has bound the views that restoring writes to.
        restoreSearchState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 115 from the location picker is handled. An empty name clears both the
        // text and the coordinates, and missing coordinate extras default to 0.
        if (requestCode == PICK_POINT_A_REQUEST && resultCode == 115) {
            String locName = data.getStringExtra("location_name");
            if (!TextUtils.isEmpty(locName)) {
                double lat = data.getDoubleExtra("location_lat", 0);
                double lng = data.getDoubleExtra("location_lng", 0);
                pointALocation = new LatLng(lat, lng);
                pointA.setText(locName);
            }
            else {
                pointALocation = null;
                pointA.setText("");
            }
        }
        else if (requestCode == PICK_POINT_B_REQUEST && resultCode == 115) {
            String locName = data.getStringExtra("location_name");
            if (!TextUtils.isEmpty(locName)) {
                double lat = data.getDoubleExtra("location_lat", 0);
                double lng = data.getDoubleExtra("location_lng", 0);
                pointBLocation = new LatLng(lat, lng);
                pointB.setText(locName);
            }
            else {
                pointBLocation = null;
                pointB.setText("");
            }
        }
        else if (requestCode == OPEN_SEARCH_HIST_REQUEST && resultCode == Activity.RESULT_OK) {
            // A missing id yields -1, which restoreFromHistory ignores; a real id is restored with
            // animation.
            long selectedHistId = data.getLongExtra("search_hist_id", -1);
            Log.d(TAG, "result HIST ID: " + selectedHistId);

            restoreFromHistory(selectedHistId, true);
        }
    }

    @Override
    public void onAttach(Context activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
        try {
            // The host activity must implement SearchListener; otherwise attaching fails with a
            // ClassCastException.
            this.listener = (SearchListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_search, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_search_form, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Reset clears every field and both locations but keeps advancedMode and the container's
        // visibility. History opens SearchHistActivity for request 103, and other items go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_reset:
                whomSpinner.setSelection(0);
                typeSpinner.setSelection(0);
                dateField.setText("");
                timeField.setText("");
                AppUtils.setWeekdaysText(weekdaysField, "1234567");

                pointA.setText("");
                pointB.setText("");
                pointALocation = null;
                pointBLocation = null;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.menu_history:
                Intent histIntent = new Intent();
                histIntent.setClass(getActivity(), SearchHistActivity.class);
                startActivityForResult(histIntent, OPEN_SEARCH_HIST_REQUEST);
                break;
        }
        return handled;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are bound before the listeners that use them are attached.
        pointA = (TextView) view.findViewById(R.id.point_a);
        pointB = (TextView) view.findViewById(R.id.point_b);
        whomSpinner = (Spinner) view.findViewById(R.id.whom);
        advancedContainer = view.findViewById(R.id.advanced_container);

        typeSpinner = (Spinner) view.findViewById(R.id.type);
        dateRow =  view.findViewById(R.id.row_date);
        dateField = (EditText) view.findViewById(R.id.date);
        timeField = (EditText) view.findViewById(R.id.time);
        weekdaysField = (EditText) view.findViewById(R.id.weekdays);
        weekdaysRow = view.findViewById(R.id.row_weekdays);

        AppUtils.fillSpinnerFromResource(whomSpinner, R.array.search_whom_array);
        AppUtils.fillSpinnerFromResource(typeSpinner, R.array.search_route_type_array);

        pointA.setOnClickListener(new PointAClickListener(this));

        pointB.setOnClickListener(new PointBClickListener(this));

        view.findViewById(R.id.swap).setOnClickListener(new SwapPointsClickListener2(this));

        // Decides between the date row and the weekdays row whenever the route type selection
        // changes.
        typeSpinner.setOnItemSelectedListener(new PeriodicalItemSelectedListener(this));

        // Starts collapsed, matching the initial advancedMode of 0.
        advancedContainer.setVisibility(View.GONE);

        dateField.setOnClickListener(new DatePickerClickListener3(this));

        timeField.setOnClickListener(new TimePickerClickListener2(this));

        weekdaysField.setOnClickListener(new WeekdaysClickListener(this));

        view.findViewById(R.id.search).setOnClickListener(new SearchClickListener(this));

        // Before Lollipop MR1 the divider is colored with the theme's colorControlNormal, falling
        // back to 0 if it is unresolved. The TypedArray is recycled right after reading.
        if (!AppUtils.isLollipopMr1OrLater()) {
            View pointDivider = view.findViewById(R.id.point_divider);
            TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.colorControlNormal});
            int color = a.getColor(0, 0);
            a.recycle();

            pointDivider.setBackgroundColor(color);
        }
    }
}
