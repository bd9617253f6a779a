/*
 * Keeps one Profile object as the only copy of this step's data. onCreate takes it from the
 * arguments and makes sure it has a Car; bindProfile copies it into the views, and
 * readFormIntoProfile copies the views back into it. Loading the options catalog and saving the
 * profile both go through SyncRestService, whose results come back to onSyncSuccess or
 * onSyncFailure under the action string given with the intent. Teardown order matters:
 * onDestroyView writes the form into the profile, then onDestroy hands it to the step listener,
 * and only then does onDetach clear the listeners.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Car;
import kz.garravan.domain.model.Option;
import kz.garravan.domain.model.Profile;
import kz.garravan.provider.DicOptionsContract;
import kz.garravan.service.SyncRestService;
import kz.garravan.ui.activity.CarModelsActivity;
import kz.garravan.util.AppUtils;

/**
 * Second step of the profile editor: driving experience, licence, car and options. The profile
 * comes in the "profile" argument; Complete sends it to the server. Left with Back, the step hands
 * its edits to the host, which passes them to the first step.
 */
public class ProfileEditNextFragment extends ProfileEditStepFragment implements View.OnClickListener,
        DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

    private static final String TAG = ProfileEditNextFragment.class.getSimpleName();

    /**
     * Request code that lets onActivityResult tell the car model pick apart from other results.
     */
    private static final int PICK_CAR_MODEL_REQUEST = 101;

    private ProfileEditStepListener stepListener;
    private ProfileEditFinishListener finishListener;

    private EditText driverBeginYearEdit;
    private EditText driveLicenseEdit;
    private TextView carModelView;
    private EditText carYearEdit;
    private EditText carNumberEdit;
    private Spinner carSeatsSpinner;
    private TextView optionsView;

    /**
     * The options catalog shown in the choice dialog and the choice made in it.
     */
    private List<Option> catalog = new ArrayList<Option>();
    /**
     * Runs parallel to catalog: index i is true when catalog item i is ticked. It is rebuilt each
     * time the dialog opens, so the ticks start from the profile's options and not from an earlier
     * cancelled dialog.
     */
    private boolean[] checkedOptions;

    /**
     * Set once the server has stored the profile, so leaving no longer hands it back.
     */
    private boolean saved = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both interfaces are checked here, so a host that lacks one fails at attach time rather
        // than at its first callback.
        if (!(activity instanceof ProfileEditStepListener) || !(activity instanceof ProfileEditFinishListener)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        stepListener = (ProfileEditStepListener) activity;
        finishListener = (ProfileEditFinishListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            profile = getArguments().getParcelable("profile");
        }
        // onActivityResult calls profile.getCar() without a check, so a missing profile or car is
        // replaced with an empty one here.
        if (profile == null) {
            profile = new Profile();
        }
        if (profile.getCar() == null) {
            profile.setCar(new Car());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_profile_edit, menu);
        // The Complete item is drawn by a custom action view whose clicks reach onClick(View),
        // which treats any view other than the car model and options fields as this button.
        MenuItem saveItem = menu.findItem(R.id.menu_next);
        View actionView = LayoutInflater.from(getActivity()).inflate(R.layout.l_action_complete, null);
        actionView.setOnClickListener(this);
        MenuItemCompat.setActionView(saveItem, actionView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_profile_edit_next, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        driverBeginYearEdit = (EditText) view.findViewById(R.id.driver_begin_year);
        driveLicenseEdit = (EditText) view.findViewById(R.id.drive_license);
        carModelView = (TextView) view.findViewById(R.id.car_model);
        carYearEdit = (EditText) view.findViewById(R.id.car_year);
        carNumberEdit = (EditText) view.findViewById(R.id.car_number);
        carSeatsSpinner = (Spinner) view.findViewById(R.id.car_seats);
        optionsView = (TextView) view.findViewById(R.id.options);

        // The spinner must hold its entries before bindProfile runs, because the selection there
        // is bounded by getCount.
        AppUtils.fillSpinnerFromResource(carSeatsSpinner, R.array.profile_seats_array);
        carModelView.setOnClickListener(this);
        optionsView.setOnClickListener(this);

        // Runs only after every view field has been found, since bindProfile writes to all of
        // them.
        bindProfile(profile);
    }

    @Override
    public void onDestroyView() {
        // The views still hold the last edits here; the profile keeps them for the host.
        readFormIntoProfile();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // saved is set only by a successful save. Otherwise the profile, which already holds the
        // form's last state from onDestroyView, goes to the host.
        if (!saved && stepListener != null) {
            stepListener.onPendingProfile(profile);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stepListener = null;
        finishListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v == carModelView) {
            Intent intent = new Intent(getActivity(), CarModelsActivity.class);
            startActivityForResult(intent, PICK_CAR_MODEL_REQUEST);
        } else if (v == optionsView) {
            showOptionsDialog();
        } else {
            // The Complete action view
            saveProfile();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries data changes the car; a cancelled pick keeps the old
        // model. A missing model_id extra is stored as 0.
        if (requestCode == PICK_CAR_MODEL_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            profile.getCar().setModelId(data.getLongExtra("model_id", 0));
            profile.getCar().setModelName(data.getStringExtra("model_name"));
            carModelView.setText(profile.getCar().getModelName());
        } else if (resultCode == 401) {
            notifyHostUnauthorized();
        }
    }

    /**
     * The catalog comes from the local dic_options table. When it is empty it is fetched first,
     * and the dialog opens once the fetch has succeeded.
     */
    private void showOptionsDialog() {
        readCatalog();
        // An empty table starts a fetch and returns. onSyncSuccess for action_options_load reads
        // the table again and calls this method only if rows arrived, otherwise it shows an error,
        // so one tap fetches at most once.
        if (catalog.isEmpty()) {
            showProgressDialog(R.string.waiting);
            getActivity().startService(SyncRestService.loadDicOptionsIntent(getActivity(), syncReceiver, "action_options_load"));
            return;
        }
        String[] names = new String[catalog.size()];
        checkedOptions = new boolean[catalog.size()];
        for (int i = 0; i < catalog.size(); i++) {
            names[i] = catalog.get(i).getName();
            // Example: the profile has option ids 2 and 5 and the catalog, sorted by name, lists
            // ids 5, 1, 2; checkedOptions becomes true, false, true.
            checkedOptions[i] = hasOption(catalog.get(i).getOptionId());
        }
        // The dialog receives the same checkedOptions array that onClick(dialog, which, isChecked)
        // updates. Cancel has no listener, so the profile's options stay as they were.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.profile_car_options)
                .setMultiChoiceItems(names, checkedOptions, this)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void readCatalog() {
        // Cleared first so that repeated reads do not duplicate entries.
        catalog.clear();
        Cursor cursor = null;
        try {
            // Sorted by the name column, so the dialog and the stored choice follow that order;
            // each row becomes an Option built from the cursor.
            cursor = getActivity().getContentResolver().query(DicOptionsContract.CONTENT_URI, null, null, null, "name");
            while (cursor != null && cursor.moveToNext()) {
                catalog.add(new Option(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean hasOption(long optionId) {
        // A profile without options matches nothing, and duplicate ids do no harm because the
        // first match returns.
        if (profile.getOptions() != null) {
            for (Option option : profile.getOptions()) {
                if (option.getOptionId() == optionId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A tick in the options dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the dialog item index, and it equals the catalog index because the names array
        // was built in catalog order.
        checkedOptions[which] = isChecked;
    }

    /**
     * OK in the options dialog: the ticked options become the profile's options.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chosen options keep catalog order, not the order of the ticks. Ticking nothing
        // stores an empty array, not null.
        List<Option> chosen = new ArrayList<Option>();
        for (int i = 0; i < catalog.size(); i++) {
            if (checkedOptions[i]) {
                chosen.add(catalog.get(i));
            }
        }
        profile.setOptions(chosen.toArray(new Option[chosen.size()]));
        bindOptions();
    }

    private void saveProfile() {
        if (getActivity() == null) {
            return;
        }
        // The form is copied first so that the service sends the current edits rather than what
        // was last bound.
        readFormIntoProfile();
        showProgressDialog(R.string.profile_save_process);
        // The outcome returns under action_profile_save; saved and the finish listener are only
        // touched on success.
        getActivity().startService(SyncRestService.saveProfileIntent(getActivity(), syncReceiver, "action_profile_save", profile));
    }

    @Override
    void bindProfile(Profile profile) {
        // setProfile can pass in a profile without a car, so an empty Car stands in for reading.
        Car car = profile.getCar() != null ? profile.getCar() : new Car();
        // Years of 0 or less show as an empty field, matching the 0 that parseNumber returns for
        // an empty field.
        driverBeginYearEdit.setText(profile.getDriverBeginYear() > 0 ? "" + profile.getDriverBeginYear() : "");
        driveLicenseEdit.setText(profile.getDriveLicense());
        carModelView.setText(car.getModelName());
        carYearEdit.setText(car.getYear() > 0 ? "" + car.getYear() : "");
        carNumberEdit.setText(car.getNumber());
        // The seat count is the position in profile_seats_array; position 0 means not given.
        int seats = car.getPlaceCnt();
        // Example, if the array has five entries: a count of 3 selects position 3, while 7 or -1
        // selects 0.
        carSeatsSpinner.setSelection(seats > 0 && seats < carSeatsSpinner.getCount() ? seats : 0);
        bindOptions();
    }

    private void bindOptions() {
        List<String> names = new ArrayList<String>();
        if (profile.getOptions() != null) {
            for (Option option : profile.getOptions()) {
                names.add(option.getName());
            }
        }
        optionsView.setText(TextUtils.join(", ", names));
    }

    @Override
    void readFormIntoProfile() {
        // setProfile can pass in a profile without a car, so one is created before its setters are
        // called.
        if (profile.getCar() == null) {
            profile.setCar(new Car());
        }
        profile.setDriverBeginYear(parseNumber(driverBeginYearEdit));
        profile.setDriveLicense(driveLicenseEdit.getText().toString().trim());
        profile.getCar().setYear(parseNumber(carYearEdit));
        profile.getCar().setNumber(carNumberEdit.getText().toString().trim());
        // The position is stored as the seat count, the reverse of the selection in bindProfile,
        // so position 0 saves 0.
        profile.getCar().setPlaceCnt(carSeatsSpinner.getSelectedItemPosition());
    }

    /**
     * An empty or unreadable field counts as 0, which the profile treats as not given.
     */
    private int parseNumber(EditText edit) {
        try {
            // Example: " 2005 " gives 2005, while "20a5" and a value beyond int range both throw
            // NumberFormatException and give 0.
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onSyncSuccess(String action, Bundle data) {
        Log.d(TAG, "onResultSuccess action: " + action);
        hideProgressDialog();
        // These strings must match the action strings passed with the intents in saveProfile and
        // showOptionsDialog.
        if (action.equals("action_profile_save")) {
            // Set before the listener is told, so if the host removes this fragment in response,
            // onDestroy does not hand the profile back.
            saved = true;
            if (finishListener != null) {
                finishListener.onProfileSaved(profile);
            }
        } else if (action.equals("action_options_load")) {
            readCatalog();
            if (catalog.isEmpty()) {
                showLoadError();
            } else {
                showOptionsDialog();
            }
        }
    }

    @Override
    protected void onSyncFailure(String action, Bundle data) {
        Log.d(TAG, "onResultFailed action: " + action);
        hideProgressDialog();
        // Both actions share this error path, and the progress dialog is hidden in either case.
        showLoadError();
    }
}
