/*
 * Checks under Robolectric that the drawer shows a server-backed unread badge and that items 1 to
 * 9 each open their screen. Every test starts from a fresh server, set up before it runs. The test
 * registers two members, sends one message to Ann, then signs Ann in so that the badges reflect
 * that message.
 */
package kz.garravan.ui;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.garravan.domain.model.MessagePost;
import kz.garravan.domain.remote.MessageApi;
import kz.garravan.host.Host;
import kz.garravan.server.StoreLook;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.CompanionsActivity;
import kz.garravan.ui.activity.DialogsActivity;
import kz.garravan.ui.activity.EventsActivity;
import kz.garravan.ui.activity.FriendsActivity;
import kz.garravan.ui.activity.PhotosActivity;
import kz.garravan.ui.activity.ProfileActivity;
import kz.garravan.ui.activity.RoutesActivity;
import kz.garravan.ui.activity.SearchFormActivity;
import kz.garravan.ui.activity.SettingsActivity;

import static org.junit.Assert.assertEquals;

/** The navigation drawer opens its screens and shows the server's counters as badges. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        Members.freshServer();
    }

    @Test
    public void drawerShowsTheUnreadBadgeAndOpensEachScreen() {
        Members.register("bob@example.com", "Bob");
        Members.register("ann@example.com", "Ann");
        Members.account("bob@example.com");
        // Ann's id is looked up on the server, so she must be registered before this line.
        new MessageApi(app).sendMessage(new MessagePost("Hello", StoreLook.memberId("ann@example.com")));
        Members.signIn("ann@example.com");

        // The single message gives badge 5 a count of "1", while badge 3 has no count and gives
        // null.
        assertEquals("1", Members.badge(5));
        assertEquals(null, Members.badge(3));

        // Each drawer screen has the drawer too; the walk goes on from the screen shown.
        Class<?>[] screens = {EventsActivity.class, RoutesActivity.class, CompanionsActivity.class,
                SearchFormActivity.class, DialogsActivity.class, PhotosActivity.class,
                FriendsActivity.class, ProfileActivity.class, SettingsActivity.class};
        for (int item = 1; item <= 9; item++) {
            Members.drawerItem(item);
            // The top screen must match the array entry one below the item number, so item 1
            // expects EventsActivity.
            assertEquals(screens[item - 1], Host.top().getClass());
            // After item 4, which opens the search form, one back step returns to the screen
            // beneath it before item 5 is chosen.
            if (item == 4) {
                Host.back();
            }
        }
    }
}
