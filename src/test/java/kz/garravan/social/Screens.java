package kz.garravan.social;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.host.Host;
import kz.garravan.support.Members;

/** What a member does on the screens of these tests: rows found by their text, taps, popup and context menus. */
final class Screens {

    private Screens() {
    }

    /** The text view showing this text on the top screen, or null. */
    static TextView text(String text) {
        return (TextView) Members.find(Host.top().getWindow().getDecorView(), text);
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
            ListView list = Members.byClass(windows.get(i), ListView.class);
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

    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
    }
}
