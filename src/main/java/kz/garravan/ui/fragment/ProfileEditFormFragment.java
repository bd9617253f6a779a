/*
 * Shows the user's own profile as a form and passes the edited profile to the host's
 * ProfileEditStepListener. The inherited profile field decides how it starts: if it is already
 * set, the form is bound at once and no loader runs. Otherwise a progress bar shows until loader 0
 * delivers, and the result goes to setProfile. Next reads the widgets back with
 * readFormIntoProfile and calls onNextStep. The region comes from a picker activity and the birth
 * date from a date dialog.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import kz.garravan.R;
import kz.garravan.domain.loader.ProfileCacheLoader;
import kz.garravan.domain.model.Location;
import kz.garravan.domain.model.Profile;
import kz.garravan.ui.activity.RegionsActivity;
import kz.garravan.ui.dialog.DatePickerFragment;
import kz.garravan.util.AppUtils;

/**
 * First step of the profile editor: name, gender, birth date, phone, home region, roles and the
 * note about oneself. The own profile is read through ProfileCacheLoader (cache first); Next
 * hands the edited profile to the host.
 */
public class ProfileEditFormFragment extends ProfileEditStepFragment implements
        LoaderManager.LoaderCallbacks<Profile>, View.OnClickListener {

    private static final String TAG = ProfileEditFormFragment.class.getSimpleName();

    /**
     * RegionsActivity answers with this result code and the chosen Location under "region".
     */
    private static final int PICK_REGION_REQUEST = 100;
    /**
     * Only this result code counts as a pick; any other code, a cancel included, leaves the region
     * as it is.
     */
    private static final int REGION_SELECTED_RESULT = 110;

    /**
     * Set in onAttach and cleared in onDetach; goToNextStep does nothing while it is null.
     */
    private ProfileEditStepListener listener;

    private View formView;
    private View progressBar;
    private EditText nameEdit;
    private EditText surnameEdit;
    private Spinner genderSpinner;
    private TextView birthDateView;
    private EditText phoneEdit;
    private TextView regionView;
    private CheckBox driverCheck;
    private CheckBox passengerCheck;
    private EditText addInfoEdit;

    /**
     * The region picked last; kept apart so the text view only has to show its name.
     */
    private Location location;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ProfileEditStepListener, otherwise attaching throws.
        if (!(activity instanceof ProfileEditStepListener)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        listener = (ProfileEditStepListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the Next action is never built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_profile_edit, menu);
        MenuItem nextItem = menu.findItem(R.id.menu_next);
        // Clicks on a custom action view do not reach onOptionsItemSelected. They come to onClick
        // instead, where every view other than the birth date and region views is taken as Next.
        View actionView = LayoutInflater.from(getActivity()).inflate(R.layout.l_action_next, null);
        actionView.setOnClickListener(this);
        MenuItemCompat.setActionView(nextItem, actionView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_profile_edit_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        formView = view.findViewById(R.id.form);
        progressBar = view.findViewById(R.id.progress_bar);
        nameEdit = (EditText) view.findViewById(R.id.name);
        surnameEdit = (EditText) view.findViewById(R.id.surname);
        genderSpinner = (Spinner) view.findViewById(R.id.gender);
        birthDateView = (TextView) view.findViewById(R.id.birth_date);
        phoneEdit = (EditText) view.findViewById(R.id.phone);
        regionView = (TextView) view.findViewById(R.id.region);
        driverCheck = (CheckBox) view.findViewById(R.id.is_driver);
        passengerCheck = (CheckBox) view.findViewById(R.id.is_passenger);
        addInfoEdit = (EditText) view.findViewById(R.id.add_info);

        // The spinner must be filled before bindProfile, which selects a position bounded by the
        // spinner's item count.
        AppUtils.fillSpinnerFromResource(genderSpinner, R.array.profile_gender_array);
        birthDateView.setOnClickListener(this);
        regionView.setOnClickListener(this);

        // When the profile is missing, INVISIBLE keeps the form's layout space while the progress
        // bar shows.
        if (profile != null) {
            bindProfile(profile);
            showForm();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            formView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back from the next step the profile is already here, with the edits of both steps.
        if (profile == null) {
            // Loader id 0 runs ProfileCacheLoader; after a configuration change, initLoader
            // reattaches to the same loader.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public Loader<Profile> onCreateLoader(int id, Bundle args) {
        return new ProfileCacheLoader(getActivity(), true);
    }

    @Override
    public void onLoadFinished(Loader<Profile> loader, Profile data) {
        Log.d(TAG, "onLoadFinished " + data);
        handleLoaderState(loader);
        showForm();
        // A null result shows the error over the now visible form. A profile that is already set
        // is not replaced, so edits made before a late delivery survive.
        if (data == null) {
            showLoadError();
        } else if (profile == null) {
            setProfile(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Profile> loader) {
    }

    @Override
    public void onClick(View v) {
        if (v == birthDateView) {
            DatePickerFragment.newInstance(birthDateView).show(getChildFragmentManager(), "datePicker");
        } else if (v == regionView) {
            Intent intent = new Intent(getActivity(), RegionsActivity.class);
            startActivityForResult(intent, PICK_REGION_REQUEST);
        } else {
            // The Next action view
            goToNextStep();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data must be non-null because the region comes only from its "region" extra.
        if (requestCode == PICK_REGION_REQUEST && resultCode == REGION_SELECTED_RESULT && data != null) {
            location = data.getParcelableExtra("region");
            regionView.setText(location.getRegionName());
        } else if (resultCode == 401) {
            notifyHostUnauthorized();
        }
    }

    private void goToNextStep() {
        // Nothing to pass on before the profile has loaded.
        if (profile == null || listener == null) {
            return;
        }
        // Only the name is required; every other field goes through as typed, with text fields
        // trimmed.
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            nameEdit.setError(getString(R.string.error_field_required));
            nameEdit.requestFocus();
            return;
        }
        // readFormIntoProfile writes into the shared profile object, so the next step receives
        // this same instance carrying these edits.
        readFormIntoProfile();
        listener.onNextStep(profile);
    }

    @Override
    void bindProfile(Profile profile) {
        nameEdit.setText(profile.getName());
        surnameEdit.setText(profile.getSurname());
        // The gender value is the position in profile_gender_array; unknown values show as unset.
        int gender = profile.getGender();
        // Example: with two entries, gender 1 selects the second entry, while -1 or 5 falls back
        // to position 0.
        genderSpinner.setSelection(gender >= 0 && gender < genderSpinner.getCount() ? gender : 0);
        AppUtils.setDateText(birthDateView, profile.getBirthdate());
        phoneEdit.setText(profile.getPhonenum());
        location = profile.getLocation();
        // With no region the text is empty; location stays null and is written back as null.
        regionView.setText(location != null ? location.getRegionName() : "");
        driverCheck.setChecked(profile.isDriver());
        passengerCheck.setChecked(profile.isPassanger());
        addInfoEdit.setText(profile.getAddInfo());
    }

    @Override
    void readFormIntoProfile() {
        profile.setName(nameEdit.getText().toString().trim());
        profile.setSurname(surnameEdit.getText().toString().trim());
        profile.setGender(genderSpinner.getSelectedItemPosition());
        // The birth date is read back by parsing the text the view shows, not from a stored value.
        profile.setBirthdate(AppUtils.parseDate(birthDateView.getText().toString()));
        profile.setPhonenum(phoneEdit.getText().toString().trim());
        // The region written here is whatever bindProfile or the region picker set last, not the
        // text in the view.
        profile.setLocation(location);
        profile.setDriver(driverCheck.isChecked());
        profile.setPassanger(passengerCheck.isChecked());
        profile.setAddInfo(addInfoEdit.getText().toString().trim());
    }

    private void showForm() {
        progressBar.setVisibility(View.INVISIBLE);
        formView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSyncSuccess(String action, Bundle data) {
    }

    @Override
    protected void onSyncFailure(String action, Bundle data) {
    }
}
