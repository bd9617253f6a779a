package kz.garravan.ui.fragment;

import android.Manifest;
import android.accounts.Account;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import kz.garravan.R;
import kz.garravan.account.GarravanAccount;
import kz.garravan.domain.loader.AuthLoader;
import kz.garravan.domain.loader.ErrorCallback;
import kz.garravan.domain.loader.TokenStringLoader;
import kz.garravan.util.PermissionUtils;

/**
 * Actually it is a form for login with typing email and password.
 */
public class LoginFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, ErrorCallback {

    /** The Constant TAG. */
    private static final String TAG = LoginFragment.class.getSimpleName();

    /** The contacts permissions. */
    static String[] CONTACTS_PERMISSIONS = new String[] { Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS };

    /** The password field. */
    EditText passwordField;

    /** The email field. */
    private AutoCompleteTextView emailField;

    /** The contacts loader callbacks. */
    private LoaderManager.LoaderCallbacks contactsLoaderCallbacks = new ContactsLoaderCallbacks(this);

    /**
     * Show suggestions with emails from the contacts to fill the AutoCompleteTextView.
     *
     * @param emailAddressList the email address list
     */
    void showEmailSuggestions(List<String> emailAddressList) {
        // Uses the platform one-line dropdown layout. An empty list simply produces no
        // suggestions.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, emailAddressList);
        emailField.setAdapter(adapter);
    }

    /**
     * Save last email.
     *
     * @param email the email
     */
    private void saveLastEmail(String email) {
        // Stored under key "last_email" in the default shared preferences; loadLastEmail reads the
        // same key.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("last_email", email);
        // commit writes synchronously and returns only after the write has finished.
        editor.commit();
    }

    /**
     * Load data from the ContactsContract provider.
     */
    private void loadEmailSuggestionsIfPermitted() {
        // Both read and write access must be granted. If either is missing, the pair is requested
        // together.
        int contactsPermissionReadCheck = ContextCompat.checkSelfPermission(getContext(), CONTACTS_PERMISSIONS[0]);
        int contactsPermissionWriteCheck = ContextCompat.checkSelfPermission(getContext(), CONTACTS_PERMISSIONS[1]);
        if (contactsPermissionReadCheck == PackageManager.PERMISSION_GRANTED &&
                contactsPermissionWriteCheck == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().initLoader(1, null, contactsLoaderCallbacks);
        } else {
            requestContactsPermission();
        }
    }

    /**
     * Ask permission for read/write contacts.
     */
    private void requestContactsPermission() {


        // After an earlier denial, a snackbar explains the reason and retries from its OK action.
        // Otherwise the system dialog is requested directly.
        if (shouldShowRequestPermissionRationale(CONTACTS_PERMISSIONS[0])
                || shouldShowRequestPermissionRationale(CONTACTS_PERMISSIONS[1])) {
            Snackbar.make(getView(), R.string.permission_contacts_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new PermissionRetryClickListener
                    (this)).show();
        } else {
            // Request code 1 is matched in onRequestPermissionsResult.
            requestPermissions(CONTACTS_PERMISSIONS, 1);
        }
    }

    /**
     * Load last email from the application SharedPreferences.
     *
     * @return the string
     */
    private String loadLastEmail(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Returns an empty string when nothing was saved, so the field then starts blank.
        return pref.getString("last_email", "");
    }

    @Override
    protected void onProfileLoaded(long id, String title) {
        // This runs after the profile loader finishes. The account is named after the profile
        // display name.
        Account account = new GarravanAccount(title);
        callbacks.onAccountReady(account,  passwordField.getText().toString(), getServerToken(), id);
    }

    /**
     * Received auth profileToken for authorization over login and password.
     *
     * @param loader the loader
     * @param profileToken the profile token
     */
    public void onLoginResult(Loader loader, String profileToken) {
        // A non-empty token means success. It is stored as the title for the profile loader, and
        // the email is saved for the next launch.
        if (!TextUtils.isEmpty(profileToken)) {
            setServerToken(profileToken);
            saveLastEmail(emailField.getText().toString());
            reloadData();
        } else {
            // A null or empty token is reported with the generic load error.
            callbacks.setProgressVisible(false);
            Toast.makeText(getActivity(), R.string.http_load_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(Exception e, Loader loader) {
        // Show the error, but perform operation in UI thread
        if (getActivity() != null) {
            // Skipped when the fragment is detached, since there is then no activity to post to.
            getActivity().runOnUiThread(new LoginErrorRunnable(this, e));
        }
    }

    /**
     * Attemps to authorize with inputed data
     */
    public void attemptLogin() {
        // The keyboard is hidden even when validation then fails.
        hideKeyboard();

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // Both checks always run, so every invalid field shows its error at once.
        boolean hasError = false;
        // Email is checked after password, so when both fail the focus lands on the email field.
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            hasError = true;
        } else if (password.length() < 4) {
            // Passwords shorter than 4 characters, e.g. "abc", are rejected locally without
            // contacting the server.
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            hasError = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            hasError = true;
        } else if (!email.contains("@")) {
            // Only the presence of "@" is checked, so a value like "a@" passes.
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            hasError = true;
        }

        // restartLoader is used so that each attempt creates a new loader from the current field
        // values and does not reuse an earlier result.
        if (hasError) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Either the contacts are queried or the permission is requested, once the activity
        // exists.
        loadEmailSuggestionsIfPermitted();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates and runs new background {@link AuthLoader} for authorization.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The spinner is shown when the loader is created. LoginErrorRunnable hides it on failure.
        callbacks.setProgressVisible(true);
        // The fields are read at creation time. The application context keeps the loader from
        // referencing the activity.
        AuthLoader loader = new TokenStringLoader(getActivity().getApplicationContext(),
                emailField.getText().toString(), passwordField.getText().toString());
        // Failures go to onError, not to onLoadFinished.
        loader.setErrorCallback(this);
        return loader;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f_login_form, container, false);
        return view;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast assumes the loader delivers a String.
        onLoginResult(loader, (String) data);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // stub
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode=" + requestCode);
        // Request code 1 matches both contacts permission requests. Any other code goes to the
        // superclass.
        if (requestCode == 1) {
            // Suggestions load only if every requested permission was granted. A denial leaves the
            // field without suggestions.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                getLoaderManager().initLoader(1, null, contactsLoaderCallbacks);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        // show underline
        TextView tv = (TextView) view.findViewById(R.id.btn_recovery_password);
        // OR-ing keeps the existing paint flags and only adds the underline.
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new RecoveryPasswordClickListener(this));

        emailField = (AutoCompleteTextView) view.findViewById(R.id.email);
        // Prefills the email of the last successful login, or leaves the field blank.
        emailField.setText(loadLastEmail());
        passwordField = (EditText) view.findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new PasswordEditorActionListener(this));

        view.findViewById(R.id.login_button).setOnClickListener(new LoginButtonClickListener(this));
    }
}
