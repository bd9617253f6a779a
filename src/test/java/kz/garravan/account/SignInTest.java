/*
 * Covers the ways into the app from its first screen: the e-mail form with its local and
 * server-side checks, the Facebook and VK buttons, push-id registration and its retry, and the
 * one-account rule. Each test starts from a fresh server. Results are read from the device account
 * through AccountHelper, from the server through StoreLook, and from log lines. Server replies
 * arrive later, so the tests wait on screen or store state with Host.waitFor before asserting.
 */
package kz.garravan.account;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import kz.garravan.R;
import kz.garravan.host.Host;
import kz.garravan.server.StoreLook;
import kz.garravan.server.StubServer;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.LoginActivity;
import kz.garravan.ui.activity.ProfileActivity;
import kz.garravan.util.NotificationHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Start, e-mail sign-in, Facebook and VK sign-in, push registration, and the sign-in checks. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so no account, token or push id carries over between tests.
     */
    @Before
    public void server() throws Exception {
        Members.freshServer();
    }

    @Test
    public void startWithoutAccountShowsTheSignInChoice() {
        Host.launch();
        Host.settle();
        assertTrue(Host.top() instanceof LoginActivity);
        Members.view(R.id.sign_in_facebook_button);
        Members.view(R.id.sign_in_vkontakte_button);
        Members.view(R.id.sign_up_button);
        assertFalse(AccountHelper.hasAccount(app));
    }

    @Test
    public void emailSignInStoresServerTokenAndUserIdAndShowsProfile() {
        Members.register("ann@example.com", "Ann");
        // signIn returns the activity on top once sign-in is done, which must be the profile
        // screen.
        Activity shown = Members.signIn("ann@example.com");
        assertTrue(shown instanceof ProfileActivity);
        assertEquals(StoreLook.memberId("ann@example.com"), AccountHelper.getUserId(app));
        // The account keeps the password as well as the token, and that password is the one used
        // to register.
        assertEquals(Members.PASSWORD, AccountManager.get(app).getPassword(AccountHelper.getAccount(app)));
        // The stored token is the server's: its profile call answers for Ann.
        assertEquals(StoreLook.memberId("ann@example.com"),
                new kz.garravan.domain.remote.UserDataClient(app).getOwnProfile().getUserId());
    }

    @Test
    public void emptyFieldsAndWrongPasswordKeepTheSignInForm() {
        Members.register("ann@example.com", "Ann");
        Host.launch();
        Host.settle();
        Members.click(R.id.sign_in_button);
        // With both fields empty, validation happens on the device: both errors are set as the
        // click returns, with no wait and no request sent.
        Members.type(R.id.email, "");
        Members.type(R.id.password, "");
        Members.click(R.id.login_button);
        String required = app.getString(R.string.error_field_required);
        assertEquals(required, ((TextView) Members.view(R.id.email)).getError().toString());
        assertEquals(required, ((TextView) Members.view(R.id.password)).getError().toString());

        Members.type(R.id.email, "ann@example.com");
        Members.type(R.id.password, "wrong-one");
        Members.click(R.id.login_button);
        // A wrong password does reach the server, so the error on the password field has to be
        // waited for. No account is created.
        Host.waitFor(() -> ((TextView) Members.view(R.id.password)).getError() != null);
        assertEquals(app.getString(R.string.error_password_or_login),
                ((TextView) Members.view(R.id.password)).getError().toString());
        assertTrue(Host.top() instanceof LoginActivity);
        assertFalse(AccountHelper.hasAccount(app));
    }

    @Test
    public void facebookSignInExchangesTheTokenWithTheServer() {
        socialSignIn(R.id.sign_in_facebook_button, "facebook");
    }

    @Test
    public void vkSignInExchangesTheTokenWithTheServer() {
        socialSignIn(R.id.sign_in_vkontakte_button, "vk");
    }

    /**
     * Handles both networks: the button name and the name the server should record, "facebook" or
     * "vk". The first wait only sees LoginActivity leave; the extra settle lets any further
     * routing finish before ProfileActivity is asserted.
     */
    private void socialSignIn(int button, String network) {
        Host.launch();
        Host.settle();
        Members.click(button);
        Host.waitFor(() -> !(Host.top() instanceof LoginActivity));
        Host.settle();
        assertTrue(Host.top() instanceof ProfileActivity);
        // The server's record is looked up by the user id the device stored, so this also proves
        // that the two ids agree.
        assertEquals(network, StoreLook.socialName(AccountHelper.getUserId(app)));
        assertNotNull(AccountHelper.getAuthToken(app));
    }

    @Test
    public void signInRegistersThePushIdWithTheServer() {
        Members.register("ann@example.com", "Ann");
        Members.signIn("ann@example.com");
        // The locally stored registration id must be non-empty and must be the only push id the
        // server holds for Ann.
        String registrationId = NotificationHelper.getRegistrationId(app);
        assertFalse(registrationId.isEmpty());
        assertEquals(java.util.Collections.singletonList(registrationId),
                StoreLook.pushes(StoreLook.memberId("ann@example.com")));
    }

    @Test
    public void aPushIdTheServerRefusedIsRegisteredAgainOnTheNextStart() {
        Members.register("ann@example.com", "Ann");
        // Signs Ann in on the device without going through the screens, and returns her user id.
        long ann = Members.account("ann@example.com");
        // With the server down, the first start's registration still finishes and logs, so
        // registrations() reaches 1 while the local id stays "".
        StubServer.down(true);
        Members.launch();
        Host.waitFor(() -> registrations() == 1);
        assertEquals("", NotificationHelper.getRegistrationId(app));

        StubServer.down(false);
        // Starting again after the server is back retries, because the stored id is empty. The
        // count reaches 2, and the server now holds exactly the new id.
        Members.launch();
        Host.waitFor(() -> registrations() == 2);
        String registrationId = NotificationHelper.getRegistrationId(app);
        assertFalse(registrationId.isEmpty());
        assertEquals(java.util.Collections.singletonList(registrationId), StoreLook.pushes(ann));
    }

    /** How many push registrations the app has finished, whatever the server answered. */
    private static long registrations() {
        // Counts log lines under the registration tag that start with "Device registered". The
        // count accumulates across launches within one test, which is why the waits above expect 1
        // and then 2.
        return ShadowLog.getLogsForTag("GcmRegistrationActivity").stream()
                .filter(log -> log.msg.startsWith("Device registered")).count();
    }

    @Test
    public void onlyOneAccountIsAllowed() throws Exception {
        Members.register("ann@example.com", "Ann");
        Members.signIn("ann@example.com");
        // Asks AccountManager for a second account of the app's type while one already exists,
        // passing the top activity for any screen the authenticator would show.
        AccountManagerFuture<Bundle> future = AccountManager.get(app).addAccount("kz.garravan",
                "kz.garravan.TOKEN_FULL_ACCESS", null, null, Host.top(), null, null);
        // Lets the authenticator's answer arrive before getResult reads it.
        Host.settle();
        try {
            future.getResult();
            fail("a second account was offered");
        } catch (AuthenticatorException e) {
            // The refusal arrives as an AuthenticatorException carrying the same
            // account_already_exists text that the toast shows.
            assertEquals(app.getString(R.string.account_already_exists), e.getMessage());
        }
        assertEquals(app.getString(R.string.account_already_exists), ShadowToast.getTextOfLatestToast());
        // The refusal leaves exactly one account of the type and keeps the profile screen on top.
        assertEquals(1, AccountManager.get(app).getAccountsByType("kz.garravan").length);
        assertTrue(Host.top() instanceof ProfileActivity);
    }
}
