package kz.garravan.profile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import kz.garravan.R;
import kz.garravan.host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Taps and looks for the profile tests: lists, popups, profile rows, pictures, other apps. */
final class Screens {

    private Screens() {
    }

    /** Taps a row of the screen's list once it has loaded. */
    static void pickRow(final int position) {
        final ListView list = (ListView) Host.top().findViewById(android.R.id.list);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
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

    /** True once Picasso has put a picture it loaded into the view. */
    static boolean loaded(ImageView image) {
        Drawable d = image.getDrawable();
        return d != null && d.getClass().getName().equals("com.squareup.picasso.PicassoDrawable");
    }

    /** Installs an app of another package that answers the intent's action (a camera...). */
    static void otherApp(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "com.example.other.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }
}
