/*
 * Drives the account screens end to end through the Host and Members helpers, then checks the
 * result in three places: the server's records via StoreLook, the device's AccountManager account
 * via AccountHelper, and the profiles content provider. Members.register puts a member on the
 * server, and Members.signIn signs that member in on the device. Each screen flow starts with
 * Host.launch followed by Host.settle before the first click. Outcomes that depend on a server
 * reply are awaited with Host.waitFor before any toast, field error or stored value is read.
 */
package kz.garravan.account;

import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import kz.garravan.R;
import kz.garravan.host.Host;
import kz.garravan.provider.ProfilesContract;
import kz.garravan.server.StoreLook;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.ChangePasswordActivity;
import kz.garravan.ui.activity.LoginActivity;
import kz.garravan.ui.activity.ProfileActivity;
import kz.garravan.ui.activity.RecoveryPasswordActivity;
import kz.garravan.ui.activity.RegistrationActivity;
import kz.garravan.ui.activity.SettingsActivity;
import kz.garravan.util.NotificationHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Register, recover the password, change it, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Used for string resources and for the account and notification helpers, which all take the
     * application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so an email registered by one test can never count as taken in
     * another.
     */
    @Before
    public void server() throws Exception {
        Members.freshServer();
    }

    /**
     * Types the same password twice, so only the email can decide the outcome. The click only
     * sends the request; each caller waits for its own result.
     */
    private void fillRegistration(String email) {
        Members.type(R.id.etEmail, email);
        Members.type(R.id.etUserName, "Bob");
        Members.type(R.id.etPassword, Members.PASSWORD);
        Members.type(R.id.etPasswordConfirm, Members.PASSWORD);
        Members.click(R.id.btnRegister);
    }

    @Test
    public void registerFromTheSignInScreen() {
        Host.launch();
        // With no account on the device, the settled first screen is the sign-in choice, which
        // holds the sign-up button clicked next.
        Host.settle();
        Members.click(R.id.sign_up_button);
        assertTrue(Host.top() instanceof RegistrationActivity);
        fillRegistration("bob@example.com");
        // Success comes back asynchronously and returns to LoginActivity, so the toast is read
        // only once that screen is on top.
        Host.waitFor(() -> Host.top() instanceof LoginActivity);
        assertEquals(app.getString(R.string.registration_success), ShadowToast.getTextOfLatestToast());
        // A member id above zero shows that the server created the member, and the password check
        // shows that the form's password reached the server unchanged.
        assertTrue(StoreLook.memberId("bob@example.com") > 0);
        assertEquals(Members.PASSWORD, StoreLook.password("bob@example.com"));
    }

    @Test
    public void registrationRefusesAnEmailAlreadyTaken() {
        // Takes the email on the server before the app starts, so the same registration through
        // the form must be refused.
        Members.register("bob@example.com", "Bob");
        Host.launch();
        Host.settle();
        Members.click(R.id.sign_up_button);
        fillRegistration("bob@example.com");
        TextView email = (TextView) Members.view(R.id.etEmail);
        // The refusal appears as an error on the email field rather than as a toast, and the
        // registration screen stays on top.
        Host.waitFor(() -> email.getError() != null);
        assertEquals(app.getString(R.string.prompt_email_exists), email.getError().toString());
        assertTrue(Host.top() instanceof RegistrationActivity);
    }

    @Test
    public void recoverThePasswordFromTheSignInForm() {
        Members.register("ann@example.com", "Ann");
        Host.launch();
        Host.settle();
        Members.click(R.id.sign_in_button);
        Members.click(R.id.btn_recovery_password);
        assertTrue(Host.top() instanceof RecoveryPasswordActivity);
        Members.type(R.id.email, "ann@example.com");
        Members.click(R.id.btn_recovery_password);
        Host.waitFor(() -> Host.top() instanceof LoginActivity);
        assertEquals(app.getString(R.string.recovery_success), ShadowToast.getTextOfLatestToast());
        // Recovery replaces the server's password with a value the test never sees, so it can only
        // check that the old one is gone.
        assertNotEquals(Members.PASSWORD, StoreLook.password("ann@example.com"));
    }

    @Test
    public void changeThePassword() {
        Members.register("ann@example.com", "Ann");
        Members.signIn("ann@example.com");
        // Kept so the test can later prove that changing the password issues a new token.
        String oldToken = AccountHelper.getAuthToken(app);
        // Drawer item 9 opens the settings screen, as logOutFromSettings asserts after the same
        // click.
        Members.drawerItem(9);
        Members.preference("account_change_password");
        assertTrue(Host.top() instanceof ChangePasswordActivity);

        // A wrong current password comes first: the server refuses it, the error lands on the
        // current-password field, and the screen stays open for the second attempt.
        Members.type(R.id.password_current, "wrong-one");
        Members.type(R.id.password_new, "newsecret");
        Members.type(R.id.password_confirm, "newsecret");
        Members.click(R.id.btn_change_password);
        TextView current = (TextView) Members.view(R.id.password_current);
        Host.waitFor(() -> current.getError() != null);
        assertEquals(app.getString(R.string.error_password), current.getError().toString());

        // Only the current field is retyped; the new and confirm fields still hold "newsecret"
        // from the refused attempt.
        Members.type(R.id.password_current, Members.PASSWORD);
        Members.click(R.id.btn_change_password);
        Host.waitFor(() -> !(Host.top() instanceof ChangePasswordActivity));
        assertEquals(app.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals("newsecret", StoreLook.password("ann@example.com"));
        // After the change, the device account holds the new password and a fresh token, and that
        // token still works: the profile call answers with Ann's id.
        assertEquals("newsecret", AccountManager.get(app).getPassword(AccountHelper.getAccount(app)));
        assertNotEquals(oldToken, AccountHelper.getAuthToken(app));
        assertEquals(StoreLook.memberId("ann@example.com"),
                new kz.garravan.domain.remote.UserDataClient(app).getOwnProfile().getUserId());
    }

    @Test
    public void logOutFromSettings() {
        Members.register("ann@example.com", "Ann");
        Members.signIn("ann@example.com");
        long ann = StoreLook.memberId("ann@example.com");
        // Sign-in left exactly one push id on the server and one profile row on the device;
        // logging out must clear both.
        assertEquals(1, StoreLook.pushes(ann).size());
        assertEquals(1, profileRows());
        Members.drawerItem(9);
        assertTrue(Host.top() instanceof SettingsActivity);
        Members.preference("account_logout");
        // Accepts the logout confirmation dialog; without it nothing is removed.
        Members.confirm();
        Host.waitFor(() -> Host.top() instanceof LoginActivity);
        assertFalse(AccountHelper.hasAccount(app));
        // After logout, the server holds no push ids for Ann, the local registration id is "", and
        // the profiles table is empty.
        assertEquals(Collections.emptyList(), StoreLook.pushes(ann));
        assertEquals("", NotificationHelper.getRegistrationId(app));
        assertEquals(0, profileRows());

        // Signing in again brings the profile back.
        Members.click(R.id.sign_in_button);
        // Continues from the LoginActivity that logout left on top, rather than launching the app
        // again.
        Members.type(R.id.email, "ann@example.com");
        Members.type(R.id.password, Members.PASSWORD);
        Members.click(R.id.login_button);
        Host.waitFor(() -> Host.top() instanceof ProfileActivity);
        // Shows the same user id as before logout, so the server account outlived the device's
        // sign-out.
        assertEquals(ann, AccountHelper.getUserId(app));
    }

    /**
     * Counts every row the provider returns for the profiles URI. The cursor is closed by
     * try-with-resources.
     */
    private int profileRows() {
        try (Cursor c = app.getContentResolver().query(ProfilesContract.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }
}
