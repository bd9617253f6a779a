/*
 * Validates a registration form and, when every field passes, starts a loader that checks the
 * email. register() clears old field errors, copies the four fields into a new Account, and then
 * runs the checks in a fixed order. The first failed check sets an error on its field and moves
 * focus there. When all checks pass, loader 1 runs with the email-check callbacks. The click
 * listener and both callback objects are built with a reference to this activity.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kz.garravan.R;
import kz.garravan.domain.model.Account;

public class RegistrationActivity extends BaseLoaderActivity {

    EditText emailField;
    private EditText usernameField;
    private EditText passwordField;
    private EditText confirmField;

    /**
     * Rebuilt on each register call that gets past the busy check. It holds the values from the
     * last submit attempt.
     */
    Account account;


    /**
     * While either flag is true, register returns at once, without validating or starting a
     * loader.
     */
    boolean loading = false;
    boolean submitting = false;

    /**
     * Shows a modal dialog with the given message. Its OK button has no listener, so it only
     * dismisses the dialog.
     */
    void showError(String errorMessage) {
        new AlertDialog.Builder(RegistrationActivity.this)
                .setTitle(R.string.title_error_registration)
                .setMessage(errorMessage)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    /**
     * Shows a long toast and then closes this screen.
     */
    final void onRegistrationSuccess() {
        Toast.makeText(this, R.string.registration_success, Toast.LENGTH_LONG).show();
        RegistrationActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_registration);
        setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailField = (EditText) findViewById(R.id.etEmail);
        usernameField = (EditText) findViewById(R.id.etUserName);
        passwordField = (EditText) findViewById(R.id.etPassword);
        confirmField = (EditText) findViewById(R.id.etPasswordConfirm);

        // The listener is built with this activity, so it can reach the activity's members.
        findViewById(R.id.btnRegister).setOnClickListener(new RegistrationClickListener(this));
    }

    public void register() {

        // Checked before the errors are reset, so a busy screen keeps whatever errors it already
        // shows.
        if (submitting || loading) {
            return;
        }

        // Reset errors.
        emailField.setError(null);
        usernameField.setError(null);
        passwordField.setError(null);
        confirmField.setError(null);

        account = new Account();
        account.setEmail(emailField.getText().toString());
        account.setUsername(usernameField.getText().toString());
        account.setPassword(passwordField.getText().toString());
        account.setConfirm(confirmField.getText().toString());


        Matcher matcher = Pattern.compile(".+@.+\\.[a-z]+")
                .matcher(account.getEmail());
        // Checks stop at the first failure, so only one field shows an error and takes focus at a
        // time.
        if (TextUtils.isEmpty(account.getEmail())) {
            emailField.setError(getString(R.string.error_field_required));
            emailField.requestFocus();
        } else if (!matcher.matches()) {
            emailField.setError(getString(R.string.error_invalid_email));
            emailField.requestFocus();
        } else if (TextUtils.isEmpty(account.getUsername())) {
            usernameField.setError(getString(R.string.error_field_required));
            usernameField.requestFocus();
        } else if (TextUtils.isEmpty(account.getPassword())) {
            passwordField.setError(getString(R.string.error_field_required));
            passwordField.requestFocus();
        } else if (account.getPassword().length() < 4) {
            passwordField.setError(getString(R.string.error_invalid_password));
            passwordField.requestFocus();
        } else if (TextUtils.isEmpty(account.getConfirm())) {
            confirmField.setError(getString(R.string.error_field_required));
            confirmField.requestFocus();
        } else if (!account.getConfirm().equals(account.getPassword())) {
            confirmField.setError(getString(R.string.error_invalid_password_confirm));
            confirmField.requestFocus();
        } else {
            // Runs loader 1 with emailCheckLoaderCallbacks. restartLoader drops any earlier loader
            // with id 1, so each valid submit runs again instead of reusing an old result.
            getSupportLoaderManager().restartLoader(1, null, emailCheckLoaderCallbacks);
        }
    }

    /**
     * Both are created when the activity instance is constructed, each with a reference to this
     * activity.
     */
    private LoaderManager.LoaderCallbacks emailCheckLoaderCallbacks = new EmailCheckLoaderCallbacks(this);
    LoaderManager.LoaderCallbacks registrationLoaderCallbacks = new RegistrationLoaderCallbacks(this);
}
