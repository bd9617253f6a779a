package kz.garravan.support;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.account.GarravanAccount;
import kz.garravan.domain.loader.TokenStringLoader;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.domain.model.Account;
import kz.garravan.domain.model.RequestPost;
import kz.garravan.domain.model.Route;
import kz.garravan.domain.remote.AccountApi;
import kz.garravan.domain.remote.RequestClient;
import kz.garravan.domain.remote.RouteApi;
import kz.garravan.host.Host;
import kz.garravan.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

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

    /** The app of the running test (each test gets its own). */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app and lets it settle. */
    public static void launch() {
        Host.launch();
        Host.settle();
    }

    /**
     * Launches the app and signs in with e-mail and password on the sign-in screen (an account set
     * up without the screens is dropped first); returns the screen shown after.
     */
    public static Activity signIn(String email) {
        noAccount();
        launch();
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
        noAccount();
        String token = TokenStringLoader.fetchToken(app, email, PASSWORD);
        long userId = new UserDataClient(app).getProfileByToken(token).getUserId();
        android.accounts.Account account = new GarravanAccount(email);
        manager.addAccountExplicitly(account, PASSWORD, null);
        manager.setAuthToken(account, "kz.garravan.TOKEN_FULL_ACCESS", token);
        manager.setUserData(account, "kz.garravan.AUTH_TOKEN", token);
        manager.setUserData(account, "kz.garravan.USER_ID", String.valueOf(userId));
        return userId;
    }

    /** Signs the device out of every account without the screens. */
    public static void noAccount() {
        AccountManager manager = AccountManager.get(app());
        for (android.accounts.Account a : manager.getAccountsByType("kz.garravan")) {
            manager.removeAccountExplicitly(a);
        }
    }

    /** Makes the registered member the signed-in one and starts the app afresh. */
    public static void switchTo(String email) {
        account(email);
        launch();
    }

    /** The signed-in member offers a one-time trip as a driver, Almaty to Astana, tomorrow; returns its id. */
    public static long offer(double price) {
        Route r = new Route();
        r.setDriver(true);
        r.setStartpointName("Almaty");
        r.setStartpointx(43.2383);
        r.setStartpointy(76.9456);
        r.setEndpointName("Astana");
        r.setEndpointx(51.1605);
        r.setEndpointy(71.4704);
        r.setStartDateTime(new java.util.Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        r.setReward(price);
        return new RouteApi(app()).insertRoute(r).getRouteId();
    }

    /** The signed-in member asks, as a passenger, to join the trip; returns the request's id. */
    public static long ask(long routeId, String note) {
        return new RequestClient(app()).postRequest(routeId, new RequestPost(note, 0)).getRequestId();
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

    /** The badge text of the drawer item, or null when the badge is hidden. */
    public static String badge(int itemId) {
        ListView list = (ListView) view(R.id.fragment_drawer);
        View row = list.getAdapter().getView(itemId, null, list);
        TextView count = (TextView) row.findViewById(R.id.count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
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

    /** Taps an entry of the (support) dialog list shown last. */
    public static void dialogItem(int which) {
        ListView list = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, which, which);
        Host.settle();
    }

    public static MenuItem menuItem(int id) {
        return ((Toolbar) view(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Taps the item with the id in the top screen's toolbar menu (its action view, when it has one). */
    public static void menu(int itemId) {
        MenuItem item = menuItem(itemId);
        if (item.getActionView() != null) {
            item.getActionView().performClick();
        } else {
            ((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        }
        Host.settle();
    }

    /** Shows the tab of the top screen's tab bar. */
    public static void tab(int index) {
        ((TabLayout) view(R.id.tabs)).getTabAt(index).select();
        Host.settle();
    }

    /**
     * Fills a place field through the location picker: taps the field, passes the picker's tip
     * screen, types the text, picks the first suggestion of the geocoder and taps Done.
     */
    public static void pickPlace(int fieldId, String text) {
        openPicker(fieldId);
        suggest(text);
        accept();
    }

    /** Taps the point field and closes the picker's first-use tip when it shows. */
    public static void openPicker(int field) {
        click(field);
        if (Host.top() instanceof kz.garravan.ui.activity.LocationHelpActivity) {
            tapScreen();
        }
    }

    /** Types into the open picker and takes the first suggestion. */
    public static void suggest(String typed) {
        final AutoCompleteTextView text = (AutoCompleteTextView) view(R.id.text);
        text.requestFocus();
        text.setText(typed);
        Host.waitFor(() -> text.getAdapter().getCount() > 0);
        // Robolectric leaves the window hidden, so the framework does not open the drop-down itself.
        if (!text.isPopupShowing()) {
            text.showDropDown();
        }
        ListView list = shadowOf(app()).getLatestListPopupWindow().getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.settle();
    }

    /** Taps the accept action of the picker once it is not busy (it shows a progress view meanwhile). */
    public static void accept() {
        Host.waitFor(() -> menuItem(R.id.menu_accept).getActionView().hasOnClickListeners());
        menu(R.id.menu_accept);
    }

    /** A tap anywhere on the top screen (the tip screens close on one). */
    public static void tapScreen() {
        Host.top().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.settle();
    }

    /** The list of the top screen's page (fragment) of the class. */
    public static RecyclerView list(Class<? extends Fragment> page) {
        return (RecyclerView) page(page).getView().findViewById(android.R.id.list);
    }

    /** Drags the list to its end; its last row must then lie above the screen's + button. */
    public static void clearOfFab(RecyclerView list) {
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int i = 1; i <= 60; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, 300 - i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1220, MotionEvent.ACTION_UP, x, -2100, 0));
        Host.settle();
        View last = list.getChildAt(list.getChildCount() - 1);
        int[] row = new int[2];
        int[] fab = new int[2];
        last.getLocationInWindow(row);
        view(R.id.fab).getLocationInWindow(fab);
        if (row[1] + last.getHeight() > fab[1]) {
            throw new AssertionError("the last row ends at " + (row[1] + last.getHeight()) + ", under the button at " + fab[1]);
        }
    }

    /** The page (fragment) of that class on the top screen. */
    public static Fragment page(Class<? extends Fragment> page) {
        for (Fragment f : ((FragmentActivity) Host.top()).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName() + " on " + Host.top());
    }

    /** The first shown text view under the view with exactly the text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the type under the view (the view itself included), or null. */
    public static <T> T byClass(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = byClass(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The app's provider uri content://kz.garravan/PATH. */
    public static Uri uri(String path) {
        return Uri.parse("content://kz.garravan/" + path);
    }

    /** The rows of the app's provider under content://kz.garravan/PATH. */
    public static List<ContentValues> rows(String path, String selection, String... args) {
        return rows(uri(path), selection, args);
    }

    public static List<ContentValues> rows(Uri uri, String selection, String... args) {
        List<ContentValues> list = new ArrayList<>();
        try (Cursor c = app().getContentResolver().query(uri, null, selection, args.length == 0 ? null : args, null)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, v);
                list.add(v);
            }
        }
        return list;
    }

    /** A GET to the stand-in server as the member signed in on the device: the JSON array it answers. */
    public static JsonArray server(String path) throws Exception {
        String sep = path.contains("?") ? "&" : "?";
        URL url = new URL("http://127.0.0.1:18080/api" + path + sep + "token=" + AccountHelper.getAuthToken(app()));
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.next()).getAsJsonArray();
        }
    }

    /** A small PNG picture in the app's cache folder, as a gallery or camera leaves one. */
    public static File picture(String name) throws Exception {
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 80, 60);
        g.dispose();
        File file = new File(app().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** The intent the app sent last to another app. */
    public static Intent lastOutside() {
        return Host.outside.get(Host.outside.size() - 1);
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

    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
