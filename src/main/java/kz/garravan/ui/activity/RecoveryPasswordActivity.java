/*
 * Shows a password recovery form with an email field and a recovery button. The button's clicks go
 * to RecoveryClickListener and loader events to RecoveryLoaderCallbacks, both built with this
 * activity. emailField and requestPending are not private, so those classes can read and change
 * them.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.widget.EditText;

import kz.garravan.R;

public class RecoveryPasswordActivity extends BaseLoaderActivity {

    EditText emailField;
    boolean requestPending = false;

    LoaderManager.LoaderCallbacks loaderCallbacks = new RecoveryLoaderCallbacks(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_recovery_password);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emailField = (EditText) findViewById(R.id.email);

        findViewById(R.id.btn_recovery_password).setOnClickListener(new RecoveryClickListener(this));

    }

}
