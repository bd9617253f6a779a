package kz.garravan.support;

import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.account.GarravanAccount;
import kz.garravan.domain.loader.TokenStringLoader;
import kz.garravan.domain.remote.UserDataClient;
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

    /**
     * Makes the member the device's signed-in account without the screens: the token from the app's
     * login call and the user id from its profile call, stored as LoginActivity stores them (any
     * earlier account is dropped first). Returns the user id.
     */
    public static long account(String email) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.get(app);
        for (android.accounts.Account old : manager.getAccountsByType("kz.garravan")) {
            manager.removeAccountExplicitly(old);
        }
        String token = TokenStringLoader.fetchToken(app, email, PASSWORD);
        long userId = new UserDataClient(app).getProfileByIdentifier(token).getUserId();
        android.accounts.Account account = new GarravanAccount(email);
        manager.addAccountExplicitly(account, PASSWORD, null);
        manager.setAuthToken(account, "kz.garravan.TOKEN_FULL_ACCESS", token);
        manager.setUserData(account, "kz.garravan.AUTH_TOKEN", token);
        manager.setUserData(account, "kz.garravan.USER_ID", String.valueOf(userId));
        return userId;
    }

    /** Registers and signs in a new member. */
    public static Activity signUpAndIn(String email, String name) {
        register(email, name);
        return signIn(email);
    }

    /** Taps the navigation drawer's item with the id (1 events ... 9 settings) on the top screen. */
    public static void drawerItem(int itemId) {
        android.widget.ListView list = (android.widget.ListView) view(R.id.fragment_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == itemId && list.getAdapter().isEnabled(i)) {
                list.performItemClick(list.getChildAt(i), i, itemId);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + itemId);
    }

    /** Taps the preference with the key on the top screen's settings list. */
    public static void preference(String key) {
        android.widget.ListView list = (android.widget.ListView) view(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) item).getKey())) {
                list.performItemClick(list.getChildAt(i), i, i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Taps the positive button of the dialog shown last. */
    public static void confirm() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Host.settle();
    }

    /** Taps the item with the id in the top screen's toolbar menu (shown or in the overflow). */
    public static void menu(int itemId) {
        ((android.support.v7.widget.Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        Host.settle();
    }

    /**
     * Fills a place field through the location picker: taps the field, passes the picker's tip
     * screen, types the text, picks the first suggestion of the geocoder and taps Done.
     */
    public static void pickPlace(int fieldId, String text) {
        click(fieldId);
        if (Host.top() instanceof kz.garravan.ui.activity.LocationHelpActivity) {
            Host.back();
        }
        final android.widget.AutoCompleteTextView field = (android.widget.AutoCompleteTextView) view(R.id.text);
        field.requestFocus();
        field.setText(text);
        Host.waitFor(() -> field.getAdapter().getCount() > 0);
        android.widget.ListView suggestions = new android.widget.ListView(field.getContext());
        suggestions.setAdapter(field.getAdapter());
        field.setText(((kz.garravan.domain.model.YAddress) field.getAdapter().getItem(0)).getText(), false);
        field.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        final android.view.MenuItem done = ((android.support.v7.widget.Toolbar) view(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_accept);
        // While the picker is busy its Done item shows a progress view instead of the button.
        Host.waitFor(() -> android.support.v4.view.MenuItemCompat.getActionView(done).hasOnClickListeners());
        android.support.v4.view.MenuItemCompat.getActionView(done).performClick();
        Host.settle();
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
