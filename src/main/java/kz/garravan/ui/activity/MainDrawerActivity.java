/*
 * Base for drawer screens. It turns drawer index changes into starts of the matching screen, sets
 * the action bar title for the selected item and makes the status bar transparent. Subclasses call
 * setupScreen after setting their layout, which builds the toolbar and finds the drawer fragment.
 * They call setSelectedItem to mark the item they show. A selection posts a StartActivityRunnable
 * on startHandler with a 250 ms delay, and the runnable starts the screen for a result with a
 * fade. Back and the menu key act on the drawer first.
 */
package kz.garravan.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.util.Locale;

import kz.garravan.R;
import kz.garravan.ui.fragment.DrawerFragment;
import kz.garravan.ui.fragment.IndexListener;
import kz.garravan.ui.fragment.SearchResultsFragment;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.IntentNavigator;

public class MainDrawerActivity extends GcmRegistrationActivity implements IndexListener
{
    private static final String TAG = MainDrawerActivity.class.getSimpleName();

    /**
     * Upper-cased title of the selected item. It stays null until setSelectedItem is called with
     * an index from 1 to 8.
     */
    private CharSequence title;

    // The navigation drawer fragment.
    private DrawerFragment drawerFragment;

    /**
     * Drawer index of this screen, or -1 until setSelectedItem is called.
     */
    private int selectedItem = -1;

    /**
     * Created in onCreate and cleared in onDestroy.
     */
    private Handler startHandler;

    void startActivityWithAnim(Intent intent)
    {
        // Every drawer start uses request code 1, followed by the same fade transition.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.activity_fade_enter_sg, R.anim.activity_fade_exit_sg);
    }

    private void updateTitle(int index)
    {
        // Upper-cases with the default locale. Index 9 and unknown indexes leave the previous
        // title in place.
        Locale locale = Locale.getDefault();
        switch (index) {
            case 1:
                title = getString(R.string.events).toUpperCase(locale);
                break;
            case 2:
                title = getString(R.string.my_routes).toUpperCase(locale);
                break;
            case 3:
                title = getString(R.string.my_companions).toUpperCase(locale);
                break;
            case 4:
                title = getString(R.string.search_companions).toUpperCase(locale);
                break;
            case 5:
                title = getString(R.string.messages).toUpperCase(locale);
                break;
            case 6:
                title = getString(R.string.photos).toUpperCase(locale);
                break;
            case 7:
                title = getString(R.string.friends).toUpperCase(locale);
                break;
            case 8:
                title = getString(R.string.profile).toUpperCase(locale);
                break;
        }
    }

    @Override
    public void onIndexChanged(int index)
    {
        Log.d(TAG, "onItemSelected itemId:" + index);
        // Re-selecting the current screen does nothing. For example, on a screen that called
        // setSelectedItem(3), index 3 starts nothing, while index 5 starts DialogsActivity.
        if (selectedItem != index) {
            Intent intent = null;
            switch(index) {
                case 1:
                    intent = new Intent(this, EventsActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case 2:
                    intent = new Intent(this, RoutesActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case 3:
                    intent = new Intent(this, CompanionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case 4:
                    // Search opens the form when the saved search-results timestamp under TAG
                    // has expired. Otherwise it opens the results directly.
                    if (AppPreferences.isTimestampExpired(this, SearchResultsFragment.TAG)) {
                        intent = new Intent(this, SearchFormActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("extra_param_no_history", true);
                    } else {
                        intent = new Intent(this, SearchResultsActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    break;
                case 5:
                    intent = new Intent(this, DialogsActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case 6:
                    intent = new Intent(this, PhotosActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case 7:
                    intent = new Intent(this, FriendsActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case 8:
                    // Profile also clears the activities above an existing instance and may start
                    // in a new task. The other items only reuse an instance that is already on
                    // top.
                    intent = new Intent(this, ProfileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case 9:
                    intent = new Intent(this, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
            }
            // Unknown indexes leave intent null, so nothing is started.
            if (intent != null) {
                // The start is posted with a 250 ms delay. startHandler is null after onDestroy, so
                // this must only run while the activity is alive.
                startHandler.postDelayed(new StartActivityRunnable(this, intent), 250);
            }
        }
    }

    public void setSelectedItem(int item)
    {
        selectedItem = item;
        updateTitle(selectedItem);
    }

    @Override
    public void onUnauthorized()
    {
        // Opens the logout screen with the same fade used for drawer navigation.
        IntentNavigator.openLogout(this);
        overridePendingTransition(R.anim.activity_fade_enter_sg, R.anim.activity_fade_exit_sg);
    }

    @Override
    protected void applyStatusBarColor()
    {
        // Makes the status bar transparent instead of using the theme's dark primary color as
        // BaseLoaderActivity does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public void onBackPressed()
    {
        // drawerFragment is assigned in setupDrawer, so a subclass must call setupScreen before
        // the back key can be handled.
        if (drawerFragment.isDrawerOpen()) {
            drawerFragment.toggleDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // The handler binds to the looper of the thread running onCreate, the main thread, so the
        // delayed starts run on the UI thread.
        startHandler = new Handler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result;
        // Only show items in the action bar relevant to this screen
        // if the drawer is not showing. Otherwise, let the drawer
        // decide what to show in the action bar.
        if (!drawerFragment.isDrawerOpen()) {
            // No menu items are inflated; with the drawer closed, only the title is restored.
            showActionBarTitle();
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        startHandler = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key toggles the drawer and is always consumed, even before a drawer is
                // set up.
                if (drawerFragment != null) {
                    drawerFragment.toggleDrawer();
                }
                result = true;
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d(TAG, "onNewIntent " + intent.getExtras());
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        // Returning false for home skips BaseLoaderActivity's handling, so the home button does
        // not finish drawer screens.
        if (item.getItemId() == android.R.id.home) {
            result = false;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Subclasses call this after setContentView; it sets up the toolbar and the drawer.
     */
    protected void setupScreen()
    {
        setupNavigation();
    }

    protected void setupNavigation()
    {
        setupToolbar();

        setupDrawer();
    }

    protected void setupDrawer()
    {
        // Set up the drawer.
        drawerFragment = (DrawerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        // Needs R.id.fragment_drawer, R.id.drawer_layout and the toolbar from setupToolbar, which
        // is why setupNavigation calls setupToolbar first.
        drawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), getToolbar());
    }

    public void showActionBarTitle()
    {
        ActionBar ab = getSupportActionBar();
        // title is null if setSelectedItem was never called with an index from 1 to 8.
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(title);
    }
}
