/*
 * Edits the host's Event in place. onCreate reads the event and its place from the arguments,
 * onViewCreated copies the fields into the widgets, loader 0 fills the category spinner, and the
 * date, time and place views open pickers. The place is held in three fields until the page is
 * left. Next runs applyFields and moves on only if every check passes, while Back sends the event
 * without validating or copying the widgets. Both directions put the same event under "event" in
 * the bundle handed to the host.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.loader.VisitorListLoader;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventCategory;
import kz.garravan.ui.activity.LocationActivity;
import kz.garravan.ui.dialog.DatePickerFragment;
import kz.garravan.ui.dialog.TimePickerFragment;
import kz.garravan.util.AppUtils;

/**
 * First page of the event editor: title, category, date and time, place, public or not and
 * description. The fields are written into the "event" argument, the host's own Event, when the
 * page is left.
 */
public class EventDetailFragment2 extends BaseListFragment
        implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    static final String TAG = EventDetailFragment2.class.getSimpleName();

    /**
     * Taken from the arguments in onCreate and changed in place by applyFields.
     */
    private Event event;
    /**
     * The categories in spinner order; filled by loader 0.
     */
    private List categories = new ArrayList();

    private EditText titleEdit;
    private Spinner categorySpinner;
    private EditText dateEdit;
    private EditText timeEdit;
    private TextView placeView;
    private EditText descriptionEdit;
    private CheckBox publicCheck;

    /**
     * The place picked on this page; it reaches the event only with the other fields.
     */
    private String pointName;
    /**
     * Latitude and longitude from the picker's location_lat and location_lng extras; each is 0
     * when its extra is missing.
     */
    private double pointx;
    private double pointy;

    /**
     * Checks the required fields and writes them into the event. Returns false, with the error
     * shown, when one is missing.
     */
    private boolean applyFields() {
        // Old errors are cleared first, so only the field failing now shows one.
        titleEdit.setError(null);
        dateEdit.setError(null);
        timeEdit.setError(null);

        String title = titleEdit.getText().toString().trim();
        // Date and time are joined with a space and parsed together. A null result that gets past
        // the empty-date check is reported on the time field.
        Date datetime = AppUtils.parseDateTime(dateEdit.getText() + " " + timeEdit.getText());
        if (TextUtils.isEmpty(title)) {
            titleEdit.setError(getString(R.string.error_field_required));
            return false;
        }
        if (TextUtils.isEmpty(dateEdit.getText())) {
            dateEdit.setError(getString(R.string.error_field_required));
            return false;
        }
        if (datetime == null) {
            timeEdit.setError(getString(R.string.error_field_required));
            return false;
        }
        int position = categorySpinner.getSelectedItemPosition();
        // The spinner stays empty until loader 0 delivers, and getSelectedItemPosition is negative
        // when nothing is selected. This check therefore also blocks Next before the categories
        // arrive.
        if (position < 0 || position >= categories.size()) {
            Toast.makeText(getActivity(), R.string.event_category_required, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The place comes from the event or the picker, never from a widget. An event without a
        // point fails here until a place is picked.
        if (TextUtils.isEmpty(pointName)) {
            Toast.makeText(getActivity(), R.string.event_place_required, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Every check runs before anything is written, so a failed check leaves the event
        // unchanged.
        EventCategory category = (EventCategory) categories.get(position);
        event.setTitle(title);
        event.setDescription(descriptionEdit.getText().toString().trim());
        event.setDatetime(datetime);
        event.setCategoryId(category.getCategoryId());
        event.setCategoryName(category.getCategoryName());
        event.setPointName(pointName);
        event.setPointx(pointx);
        event.setPointy(pointy);
        event.setCommon(publicCheck.isChecked());
        return true;
    }

    @Override
    public void toNextPage() {
        if (applyFields()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("event", event);
            getCallbacks().goToNextPage(bundle);
        }
    }

    @Override
    public void toPreviousPage() {
        // Back skips applyFields: nothing is validated, and edits made in the widgets on this page
        // are not copied into the event.
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", event);
        getCallbacks().goToPreviousPage(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with id 0 after a configuration change and hands
        // back its data, so the categories are not fetched again.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Request 100 is the place picker, which answers with result code 115 and the location
     * extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The name extra must be present; the coordinates fall back to 0 when they are absent.
        if (requestCode == 100 && resultCode == 115 && data != null && data.hasExtra("location_name")) {
            pointName = data.getStringExtra("location_name");
            pointx = data.getDoubleExtra("location_lat", 0);
            pointy = data.getDoubleExtra("location_lng", 0);
            placeView.setText(pointName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == dateEdit) {
            DatePickerFragment.newInstance(dateEdit).show(getChildFragmentManager(), "datePicker");
        } else if (v == timeEdit) {
            TimePickerFragment.newInstance(timeEdit).show(getChildFragmentManager(), "timePicker");
        } else if (v == placeView) {
            Intent intent = new Intent();
            // The picker opens on the place already chosen, if any.
            if (!TextUtils.isEmpty(pointName)) {
                intent.putExtra("location_name", pointName);
                intent.putExtra("location_lat", pointx);
                intent.putExtra("location_lng", pointy);
            }
            intent.setClass(getActivity(), LocationActivity.class);
            // Because the fragment itself starts the activity, the result comes back to this
            // fragment's onActivityResult with request code 100.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event argument is required here. The place is copied out so that a later pick does
        // not touch the event until applyFields runs.
        event = getArguments().getParcelable("event");
        pointName = event.getPointName();
        pointx = event.getPointx();
        pointy = event.getPointy();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // VisitorListLoader loads the event categories.
        return new VisitorListLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_event_edit_detail, container, false);
    }

    /**
     * Fills the category spinner and selects the event's category.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A null result becomes an empty list. That shows the load error and leaves the spinner
        // empty, so applyFields will refuse to continue.
        categories = data != null ? (List) data : new ArrayList();
        if (categories.isEmpty()) {
            Toast.makeText(getActivity(), R.string.http_load_error, Toast.LENGTH_SHORT).show();
        }
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < categories.size(); i++) {
            EventCategory category = (EventCategory) categories.get(i);
            names.add(category.getCategoryName());
            // The category is matched by id. With no match, index 0 stays selected; for example,
            // an event whose category id matches none of the loaded categories opens on the first
            // one.
            if (category.getCategoryId() == event.getCategoryId()) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        // Selection is skipped when the adapter is empty, since there is nothing to select.
        if (!names.isEmpty()) {
            categorySpinner.setSelection(selected);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleEdit = (EditText) view.findViewById(R.id.title);
        categorySpinner = (Spinner) view.findViewById(R.id.category);
        dateEdit = (EditText) view.findViewById(R.id.date);
        timeEdit = (EditText) view.findViewById(R.id.time);
        placeView = (TextView) view.findViewById(R.id.place);
        descriptionEdit = (EditText) view.findViewById(R.id.description);
        publicCheck = (CheckBox) view.findViewById(R.id.is_public);

        // The widgets are refilled from the event each time the view is created. The place shown
        // is pointName, which outlives the view for as long as the fragment instance lives.
        titleEdit.setText(event.getTitle());
        descriptionEdit.setText(event.getDescription());
        AppUtils.setDateText(dateEdit, event.getDatetime());
        AppUtils.setTimeText(timeEdit, event.getDatetime());
        placeView.setText(pointName);
        publicCheck.setChecked(event.isCommon());

        dateEdit.setOnClickListener(this);
        timeEdit.setOnClickListener(this);
        placeView.setOnClickListener(this);
    }
}
