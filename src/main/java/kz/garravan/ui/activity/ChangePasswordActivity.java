/*
 * Lets the signed-in user change their password. onCreate looks up the current user's email in the
 * profiles content provider, binds the three password fields and gives the change button a
 * separate click listener. Fields and the loader callbacks are package-private, so those helper
 * classes can reach this activity's state. The account, account manager, email and busy flag are
 * held here for them. onUnauthorized hands result code 401 back to the caller and closes the
 * screen.
 */
package kz.garravan.ui.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.widget.EditText;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.provider.ProfilesContract;

public class ChangePasswordActivity extends AccountActivity {

    static final String TAG = ChangePasswordActivity.class.getSimpleName();
        
    EditText currentPasswordField, newPasswordField, confirmPasswordField;
    String email = null;

    private AccountManager accountManager;
    private Account account;

    boolean busy = false;
    
    /**
     * Built with this activity at construction, so the callbacks can read the activity's fields
     * when a loader reports back.
     */
    LoaderManager.LoaderCallbacks loaderCallbacks = new ChangePasswordLoaderCallbacks(this);
    
    
    @Override
    public void onUnauthorized() {
        setResult(401);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_change_password);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        account = AccountHelper.getAccount(this);
        accountManager = AccountManager.get(this);
        
        // Queries only the "email" column of the signed-in user's profile row. If the cursor has
        // no rows, email stays null.
        Uri uri = ProfilesContract.profileUriForUser(AccountHelper.getUserId(getTwApplication()));
        String[] proj = new String[]{"email"};
        Cursor c1 = getContentResolver().query(uri, proj, null, null, null);
        if (c1.getCount() > 0) {
        	c1.moveToFirst();
        	email = c1.getString(0);
        }
        c1.close();

        currentPasswordField = (EditText) findViewById(R.id.password_current);
        newPasswordField = (EditText) findViewById(R.id.password_new);
        confirmPasswordField = (EditText) findViewById(R.id.password_confirm);


        // The listener gets this activity, so it reads the three fields and the email from here.
        findViewById(R.id.btn_change_password).setOnClickListener(new ChangePasswordClickListener(this));
    }
}
