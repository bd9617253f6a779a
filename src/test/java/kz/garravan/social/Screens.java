package kz.garravan.social;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.host.Host;

/** What a member does on the screens of these tests (taps, menus, confirmations) and reads of the results. */
final class Screens {

    private Screens() {
    }

    /** Chooses a section in the navigation drawer (its item id, 1..9). */
    static void drawer(int index) {
        ListView list = (ListView) Host.top().findViewById(R.id.fragment_drawer);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (list.getAdapter().getItemId(p) == index) {
                list.performItemClick(null, p, index);
            }
        }
        Host.settle();
    }

    /** The text view showing this text on the top screen, or null. */
    static TextView text(String text) {
        return find(Host.top().getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row (list item) of the top screen that shows this text. */
    static View row(String text) {
        View v = text(text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + Host.top().getClass().getSimpleName());
        }
        while (!(v.getParent() instanceof AdapterView || v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the row showing this text. */
    static void tap(String text) {
        View row = row(text);
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            View v = text(text);
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            v.performClick();
        }
        Host.settle();
    }

    /** Taps the item with this title in the menu that popped up last (popup or context menu). */
    static void menu(String title) throws Exception {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            ListView list = listIn(windows.get(i));
            for (int p = 0; list != null && p < list.getAdapter().getCount(); p++) {
                Object item = list.getAdapter().getItem(p);
                if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle().toString())) {
                    list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
                    Host.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
    }

    /** Answers the confirmation shown last with its positive button. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** The rows of the app's provider under content://kz.garravan/PATH. */
    static List<ContentValues> rows(String path, String selection, String... args) {
        List<ContentValues> list = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://kz.garravan/" + path), null, selection, args.length == 0 ? null : args, null)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, v);
                list.add(v);
            }
        }
        return list;
    }

    /** A GET to the stand-in server as the member signed in on the device: the JSON array it answers. */
    static JsonArray server(String path) throws Exception {
        String sep = path.contains("?") ? "&" : "?";
        URL url = new URL("http://127.0.0.1:18080/api" + path + sep + "token="
                + AccountHelper.getAuthToken(RuntimeEnvironment.getApplication()));
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.next()).getAsJsonArray();
        }
    }
}
