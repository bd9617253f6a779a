/*
 * Checks the Settings screen for the signed-in member: the account name and version in the
 * preference summaries, the contact-sync switch staying off when its permissions are refused, and
 * two actions of the debug menu. That menu is not on the toolbar, so those tests call the
 * fragment's onOptionsItemSelected directly. Cache clearing must empty the cached dialogs and
 * profiles along with the dialogs list's preference key while keeping the account. The database
 * backup must land only in the app's private files directory.
 */
package kz.garravan.settings;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.MessagePost;
import kz.garravan.domain.remote.MessageApi;
import kz.garravan.host.Host;
import kz.garravan.server.StoreLook;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.SettingsActivity;
import kz.garravan.ui.fragment.DialogsFragment;
import kz.garravan.util.AppUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Settings: the account and version shown, the contact-sync switch refused its permission,
 * and the debug actions (clear cache, database backup) that the fragment's switched-off menu holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application context is used to read strings, preferences, the files directory and the
     * database path.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        Members.freshServer();
    }

    /** Ann signs in and opens Settings from the drawer; returns its fragment. */
    private PreferenceFragment openSettings() {
        // Drawer item 9 opens Settings, as the next line asserts. The preference fragment is then
        // looked up in R.id.content.
        Members.drawerItem(9);
        assertTrue(Host.top() instanceof SettingsActivity);
        return (PreferenceFragment) Host.top().getFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void settingsShowTheAccountAndTheVersionAndKeepTheDebugMenuHidden() {
        Members.signUpAndIn("ann@example.com", "Ann");
        PreferenceFragment settings = openSettings();

        assertEquals("Ann", settings.findPreference("account_logout").getSummary());
        assertEquals(app.getString(R.string.app_version_format, AppUtils.getAppVersionName(app), 135),
                settings.findPreference("info_version").getSummary());
        assertFalse(((SwitchPreference) settings.findPreference("sync_contacts")).isChecked());
        // The clear-cache item is missing from the toolbar menu, yet the fragment still handles it
        // when it is called directly, as a later test does.
        assertNull(((Toolbar) Members.view(R.id.toolbar)).getMenu().findItem(R.id.menu_clear_cashe));
    }

    @Test
    public void contactSyncStaysOffWhenThePermissionIsRefused() {
        Members.signUpAndIn("ann@example.com", "Ann");
        PreferenceFragment settings = openSettings();

        // Tapping the switch asks for both contacts permissions, in this order, through the
        // outgoing permission-request intent.
        Members.preference("sync_contacts");
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                Members.lastOutside().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // Ann refuses them.
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED});
        // After the refused result, the switch must stay unchecked, automatic contact sync must
        // stay off, and exactly one view must show the not-granted message.
        Host.settle();

        assertFalse(((SwitchPreference) settings.findPreference("sync_contacts")).isChecked());
        assertFalse(ContentResolver.getSyncAutomatically(AccountHelper.getAccount(app), ContactsContract.AUTHORITY));
        ArrayList<View> shown = new ArrayList<>();
        Host.top().getWindow().getDecorView().findViewsWithText(shown,
                app.getString(R.string.permission_contacts_not_granted), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void clearCacheEmptiesTheCachedListsAndKeepsTheMemberSignedIn() {
        Members.register("bob@example.com", "Bob");
        Members.register("ann@example.com", "Ann");
        Members.account("bob@example.com");
        // Bob sends Ann a message, so that opening her dialogs list (drawer item 5) gives one
        // cached dialog row and stores the list's preference key for the clearing to remove.
        new MessageApi(app).sendMessage(new MessagePost("Hello", StoreLook.memberId("ann@example.com")));
        Members.switchTo("ann@example.com");
        Members.drawerItem(5);
        assertEquals(1, Members.rows("dialogs", null).size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains(DialogsFragment.TAG));

        // The toolbar does not show this item, so it is passed straight to the fragment.
        openSettings().onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear_cashe));
        Host.settle();

        assertEquals(0, Members.rows("dialogs", null).size());
        assertEquals(0, Members.rows("profiles", null).size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(DialogsFragment.TAG));
        // The account survives, so clearing the cache does not sign the member out.
        assertTrue(AccountHelper.hasAccount(app));
    }

    @Test
    public void backupCopiesTheDatabaseIntoTheAppsPrivateFilesOnly() {
        Members.signUpAndIn("ann@example.com", "Ann");

        openSettings().onOptionsItemSelected(new RoboMenuItem(R.id.menu_backup_db));
        Host.settle();

        File backup = new File(app.getFilesDir(), "garravan.db");
        // The backup matches the live database in length. No copy may appear on external storage,
        // and the toast gives the full path of the copy.
        assertEquals(app.getDatabasePath("garravan.db").length(), backup.length());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "garravan.db").exists());
        assertEquals("Backup successful:" + backup.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
