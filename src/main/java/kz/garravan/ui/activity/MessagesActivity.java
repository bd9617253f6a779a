/*
 * Opens a chat with one user. If the intent carries a data uri, the first row it returns is copied
 * into the user_id, user_name and user_photo extras. The toolbar title then comes from user_name,
 * and MessagesFragment gets all the extras as its arguments. The fragment starts its action mode
 * through this activity, and when that mode ends the options menu is rebuilt.
 */
package kz.garravan.ui.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;

import kz.garravan.R;
import kz.garravan.ui.fragment.MessagesCallbacks;
import kz.garravan.ui.fragment.MessagesFragment;

/**
 * Chat with one user. Extras: user_id, user_name, user_photo; a Contacts "send message" row
 * (data4 id, data5 name, data6 surname, data7 photo) is turned into the same extras.
 */
public class MessagesActivity extends AbstractNavigationActivity implements MessagesCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the title and the fragment arguments are read, because it writes the
        // extras they use.
        readContactsRow(getIntent().getData());
        setContentView(R.layout.a_top);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("user_name"));

        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    private void readContactsRow(Uri data) {
        if (data == null) {
            return;
        }
        Cursor c = getContentResolver().query(data, null, null, null, null);
        // With a null cursor or no first row, the extras that came with the intent are left as
        // they were.
        if (c != null) {
            if (c.moveToFirst()) {
                String userName = c.getString(c.getColumnIndex("data5"));
                String userSurname = c.getString(c.getColumnIndex("data6"));
                if (!TextUtils.isEmpty(userSurname)) {
                    // Name and surname are joined with one space. With an empty surname, user_name
                    // is only the name.
                    userName += " " + userSurname;
                }
                getIntent().putExtra("user_id", c.getLong(c.getColumnIndex("data4")));
                getIntent().putExtra("user_name", userName);
                getIntent().putExtra("user_photo", c.getString(c.getColumnIndex("data7")));
            }
            c.close();
        }
    }

    /**
     * Called when the fragment's action mode ends: the options menu is built again.
     */
    @Override
    public void onSelectionModeEnded() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public ActionMode startMessageActionMode(ActionMode.Callback actionModeCallback) {
        // The platform action mode is started for the fragment, which supplies the callback.
        return startActionMode(actionModeCallback);
    }
}
