package kz.garravan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import kz.garravan.R;

/**
 * Signs the user out: the account is removed (the authenticator then stops tracking, drops the
 * push registration and clears local data) and sign-in starts again. Once a new account is added,
 * the profile screen opens on a fresh task.
 */
public class LogoutActivity extends AccountActivity {
    private static final String TAG = LogoutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_logout);
        // A recreated screen keeps waiting for the removal started before.
        if (savedInstanceState == null) {
            removeAccount();
        }
    }

    @Override
    protected void onAccountAddedAfterResume() {
        super.onAccountAddedAfterResume();
        Log.d(TAG, "onAccountAddedAfterResume");
        startActivity(new Intent(this, ProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    @Override
    public void onUnauthorized() {
        // Already signing out.
    }
}
