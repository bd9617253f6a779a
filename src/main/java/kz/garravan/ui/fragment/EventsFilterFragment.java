/*
 * Edits the events filter: a start date, an end date and a set of checked categories. They are
 * saved to preferences and reported to the caller with RESULT_OK. Both date fields open a picker
 * on click, and two text watchers parse their text into startDate and endDate while keeping the
 * end no earlier than the start. Saved values are restored in onActivityCreated, after
 * onViewCreated has wired the fields. The category list loads half a second later and fades in
 * when it arrives.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.loader.VisitorListLoader;
import kz.garravan.ui.adapter.CategoryAdapter;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;

public class EventsFilterFragment extends BaseSyncListFragment implements LoaderManager.LoaderCallbacks {
    static final String TAG = EventsFilterFragment.class.getSimpleName();

    /**
     * Package-visible so the date watchers in this package can read and write them. The Date
     * fields mirror the field text and are null when a field is empty.
     */
    EditText startDateEdit;
    Date startDate;
    Date endDate;
    EditText endDateEdit;
    private CategoryAdapter adapter;
    private ProgressBar progressBar;
    /**
     * One listener instance serves both date fields; the clicked view tells it which field to use.
     */
    private View.OnClickListener dateClickListener = new DatePickerClickListener(this);
    private TextWatcher startDateWatcher = new StartDateWatcher(this);
    private TextWatcher endDateWatcher = new EndDateWatcher(this);

    private void resetFilters() {
        //reset category selection
        adapter.setCheckedIds(new ArrayList<Long>());

        //reset start date
        startDateEdit.removeTextChangedListener(startDateWatcher);
        // The watchers are detached while clearing, so the empty text causes no cross-field
        // adjustment. The dates are nulled by hand because no watcher sees the change.
        startDateEdit.setText("");
        startDate = null;
        startDateEdit.addTextChangedListener(startDateWatcher);

        //reset end date
        endDateEdit.removeTextChangedListener(endDateWatcher);
        endDateEdit.setText("");
        endDate = null;
        endDateEdit.addTextChangedListener(endDateWatcher);
    }

    private void loadSavedFilters() {
        // A null saved date leaves its field as it is; a saved one is written through
        // AppUtils.setDateText.
        startDate = AppPreferences.getEventsFilterStartDate(getContext());
        if (startDate != null) {
            AppUtils.setDateText(startDateEdit, startDate);
        }
        endDate = AppPreferences.getEventsFilterEndDate(getContext());
        if (endDate != null) {
            AppUtils.setDateText(endDateEdit, endDate);
        }
        adapter.setCheckedIds(AppPreferences.getEventsFilterCategories(getContext()));
    }

    private void applyFilters() {
        // The current dates and checked ids are persisted before RESULT_OK is returned to the
        // calling screen.
        AppPreferences.saveEventsFilter(getContext(), startDate, endDate, adapter.getCheckedIds());

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    protected void onSyncSuccess(String action, Bundle resultData) {
    }

    @Override
    protected void onSyncFailure(String action, Bundle resultData) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSavedFilters();
        // Loader 0 starts 500 ms later, posted on the list view. The list stays invisible until
        // onFiltersLoaded.
        getListView().postDelayed(new InitLoaderRunnable(this), 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        adapter = new CategoryAdapter(getContext(), new ArrayList<>());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_events_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.menu_reset:
                resetFilters();
                result = true;
                break;
            case R.id.menu_apply:
                applyFilters();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_events_filter, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        startDateEdit = (EditText) view.findViewById(R.id.start_date);
        startDateEdit.setOnClickListener(dateClickListener);
        startDateEdit.addTextChangedListener(startDateWatcher);

        endDateEdit = (EditText) view.findViewById(R.id.end_date);
        endDateEdit.setOnClickListener(dateClickListener);
        endDateEdit.addTextChangedListener(endDateWatcher);

        this.setListAdapter(adapter);
        // Hidden until the first load so that onFiltersLoaded can fade it in from zero alpha.
        getListView().setVisibility(View.INVISIBLE);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new VisitorListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onFiltersLoaded(loader, (List) data);
    }

    public void onFiltersLoaded(Loader loader, List data) {
        // The base class handles the finished loader first, then the loaded items are handed to
        // the adapter.
        handleLoaderState(loader);

        adapter.setItems(data);

        // hide progress bar, fade in listview
        progressBar.setVisibility(View.INVISIBLE);


        // Alpha is set to 0 before the list becomes visible, so it fades in over the platform's
        // long animation time instead of appearing at once.
        ViewCompat.setAlpha(getListView(), 0);
        getListView().setVisibility(View.VISIBLE);
        ViewCompat.animate(getListView())
                .alpha(1)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .start();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
