package kz.garravan.support;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Account;
import kz.garravan.domain.remote.AccountApi;
import kz.garravan.host.Host;
import kz.garravan.server.StubServer;

/** Test support: a fresh stand-in server, members registered and signed in through the app. */
public final class Members {

    public static final String PASSWORD = "secret1";

    private Members() {
    }

    /** Starts the stand-in server (once per JVM) with no members. */
    public static void freshServer() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    /** Registers a member through the app's own client, as the registration screen does. */
    public static void register(String email, String name) {
        Account account = new Account();
        account.setEmail(email);
        account.setUsername(name);
        account.setPassword(PASSWORD);
        account.setConfirm(PASSWORD);
        if (!new AccountApi(RuntimeEnvironment.getApplication()).register(account).getSuccess()) {
            throw new AssertionError("registration refused for " + email);
        }
    }

    /** Launches the app and signs in with e-mail and password on the sign-in screen; returns the screen shown after. */
    public static Activity signIn(String email) {
        Host.launch();
        Host.settle();
        click(R.id.sign_in_button);
        type(R.id.email, email);
        type(R.id.password, PASSWORD);
        click(R.id.login_button);
        Host.waitFor(() -> AccountHelper.getAuthToken(RuntimeEnvironment.getApplication()) != null
                && !(Host.top() instanceof kz.garravan.ui.activity.LoginActivity));
        Host.settle();
        return Host.top();
    }

    /** Registers and signs in a new member. */
    public static Activity signUpAndIn(String email, String name) {
        register(email, name);
        return signIn(email);
    }

    public static View view(int id) {
        View v = Host.top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources()
                    .getResourceEntryName(id) + " on " + Host.top().getClass().getSimpleName());
        }
        return v;
    }

    public static void click(int id) {
        view(id).performClick();
        Host.settle();
    }

    public static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }
}
