package kz.garravan.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import kz.garravan.R;
import kz.garravan.host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Taps and looks for the profile tests: drawer, toolbar menus, lists, dialogs, pictures. */
final class Screens {

    private Screens() {
    }

    /** Taps a drawer row (1 events ... 6 photos, 7 friends, 8 profile). */
    static void drawer(int index) {
        ListView drawer = (ListView) Host.top().findViewById(R.id.fragment_drawer);
        drawer.performItemClick(null, index, 0);
        Host.settle();
    }

    static MenuItem menuItem(int id) {
        return ((Toolbar) Host.top().findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Taps a toolbar menu item, or its action view when it has one. */
    static void menu(int id) {
        MenuItem item = menuItem(id);
        if (item.getActionView() != null) {
            item.getActionView().performClick();
        } else {
            ((Toolbar) Host.top().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        }
        Host.settle();
    }

    /** Taps a row of the screen's list once it has loaded. */
    static void pickRow(final int position) {
        final ListView list = (ListView) Host.top().findViewById(android.R.id.list);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        Host.settle();
    }

    /** Taps an entry of the dialog on screen. */
    static void dialogItem(int which) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, which, which);
        Host.settle();
    }

    /** Taps the first entry of the popup menu on screen. */
    static void popupItem() {
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf((WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.settle();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The value text of a profile row (ListItemView) with the id, or null when the row is hidden. */
    static String row(View root, int id) {
        View row = root.findViewById(id);
        return row.getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.value)).getText().toString() : null;
    }

    static String text(int id) {
        return text(Host.top().getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True once Picasso has put a picture it loaded into the view. */
    static boolean loaded(ImageView image) {
        Drawable d = image.getDrawable();
        return d != null && d.getClass().getName().equals("com.squareup.picasso.PicassoDrawable");
    }

    /** A small PNG picture in the app's cache folder, as a gallery or camera leaves one. */
    static File picture(String name) throws Exception {
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 80, 60);
        g.dispose();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Installs an app of another package that answers the intent's action (a camera...). */
    static void otherApp(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "com.example.other.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /** Signs the device out of every account without the screens. */
    static void noAccount() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        for (Account a : manager.getAccountsByType("kz.garravan")) {
            manager.removeAccountExplicitly(a);
        }
    }

    static Intent lastOutside() {
        return Host.outside.get(Host.outside.size() - 1);
    }
}
