/*
 * Checks that each tip screen opens at most until it is dismissed, then again after a reset.
 * Finishing a drawer action first shows the pull-to-refresh tip, and the first place pick shows
 * the location tip. Tapping a tip away stores a learned flag in the default preferences, so the
 * next visit goes straight to the target screen. The reset tips action of the Settings fragment
 * clears those flags, so the tip shows once more.
 */
package kz.garravan.settings;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import kz.garravan.R;
import kz.garravan.host.Host;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.HomeRefreshHelpActivity;
import kz.garravan.ui.activity.LocationActivity;
import kz.garravan.ui.activity.LocationHelpActivity;
import kz.garravan.ui.activity.ProfileActivity;

import static org.junit.Assert.assertTrue;

/**
 * Tip screens where the app opens them: the pull-to-refresh tip after the drawer closes, the
 * place picker's tip; each shows until it is touched away, and again once Settings resets the tips.
 */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        Members.freshServer();
    }

    /** Taps the drawer item and lets the drawer slide shut (the display draws its frames). */
    private static void drawerItemAndClose(int itemId) {
        DrawerLayout drawer = (DrawerLayout) Members.view(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(Gravity.START)) {
            drawer.openDrawer(Gravity.START, false);
        }
        ListView list = (ListView) Members.view(R.id.fragment_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == itemId && list.getAdapter().isEnabled(i)) {
                list.performItemClick(list.getChildAt(i), i, itemId);
            }
        }
        // Runs at most 60 frames, about 960 ms of looper time. Each frame calls computeScroll so
        // the drawer's slide advances, and the loop stops as soon as the drawer reports closed.
        for (int i = 0; i < 60 && drawer.isDrawerOpen(Gravity.START); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        Host.settle();
    }

    @Test
    public void refreshTipShowsOnceAfterTheDrawerClosesAndAgainAfterTipsAreReset() {
        Members.signUpAndIn("ann@example.com", "Ann");

        drawerItemAndClose(8);
        assertTrue(Host.top() instanceof HomeRefreshHelpActivity);
        Members.tapScreen();
        assertTrue(Host.top() instanceof ProfileActivity);
        // Tapping the tip away sets its learned flag. That is why the second pass below goes
        // straight to the profile screen.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("refresh_help_learned", false));
        drawerItemAndClose(8);
        assertTrue(Host.top() instanceof ProfileActivity);

        // The settings' (switched-off) debug menu resets the tips.
        Members.drawerItem(9);
        // The fragment is called directly because the reset item sits in the debug menu, which the
        // toolbar does not show. Going back then returns to the screen that holds the drawer.
        Host.top().getFragmentManager().findFragmentById(R.id.content)
                .onOptionsItemSelected(new RoboMenuItem(R.id.menu_reset_tips));
        Host.back();
        drawerItemAndClose(8);
        assertTrue(Host.top() instanceof HomeRefreshHelpActivity);
    }

    @Test
    public void locationTipShowsOnTheFirstPlacePickerOnly() {
        Members.signUpAndIn("ann@example.com", "Ann");
        Members.drawerItem(2);
        // Drawer item 2 followed by the fab opens a screen with a point A field. The first click
        // on that field shows the location tip instead of the picker.
        Members.click(R.id.fab);

        Members.click(R.id.point_a);
        assertTrue(Host.top() instanceof LocationHelpActivity);
        Members.tapScreen();
        assertTrue(Host.top() instanceof LocationActivity);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("location_help_learned", false));

        Host.back();
        Members.click(R.id.point_a);
        // The flag is now set, so a second click on point A opens the picker straight away.
        assertTrue(Host.top() instanceof LocationActivity);
    }
}
