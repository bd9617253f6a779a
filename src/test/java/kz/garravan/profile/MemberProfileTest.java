/*
 * Checks how Ann sees Bob's profile, both with the server reachable and with it down. The setup
 * signs in as Bob's account and fills his profile, uploads a photo and stores a route directly
 * through the app's API clients. It then clears that account and signs Ann up and in through the
 * screens. openBob reaches the profile through the friend search. When asked, it takes the server
 * down only after the search results arrive, so the list loads while the profile screen's own
 * loads fail. After each test the server is brought back up.
 */
package kz.garravan.profile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Friend;
import kz.garravan.domain.model.Location;
import kz.garravan.domain.model.Profile;
import kz.garravan.domain.model.Route;
import kz.garravan.domain.remote.FriendApi;
import kz.garravan.domain.remote.RouteApi;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.host.Host;
import kz.garravan.server.StubServer;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.MessagesActivity;
import kz.garravan.ui.activity.PhotoDetailActivity;
import kz.garravan.ui.activity.ProfileUserActivity;

import static kz.garravan.profile.Screens.find;
import static kz.garravan.profile.Screens.loaded;
import static kz.garravan.profile.Screens.row;
import static kz.garravan.support.Members.menu;
import static kz.garravan.support.Members.menuItem;
import static kz.garravan.support.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another member's profile: info, photos, routes, add friend, call, message. */
@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest {

    /**
     * Application context shared by the API clients in the setup and the friend check.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Bob fills his profile, adds a photo and a route through the app's own calls; Ann signs in. */
    @Before
    public void bobAndAnn() throws Exception {
        Members.freshServer();
        Members.register("bob@example.com", "Bob");
        Members.account("bob@example.com");
        UserDataClient api = new UserDataClient(app);
        Profile bob = api.getOwnProfile();
        bob.setSurname("Stone");
        bob.setPhonenum("+77015550000");
        bob.setAddInfo("Drives to Astana on Fridays");
        // The region name set here is what the profile header shows later.
        bob.setLocation(new Location(201, "Akmola Region, Astana"));
        api.saveProfile(bob);
        api.uploadPhotoFile(Members.picture("bob.png").getPath(), "user");
        Route route = new Route();
        route.setStartpointName("Astana");
        route.setEndpointName("Kokshetau");
        // 86,400,000 ms is one day, so the route starts a day after now.
        route.setStartDateTime(new Date(System.currentTimeMillis() + 86400000L));
        new RouteApi(app).insertRoute(route);
        // Bob's account is dropped before Ann signs up, so only Ann's session is used by the
        // screens.
        Members.noAccount();
        Members.signUpAndIn("ann@example.com", "Ann");
    }

    @After
    public void up() {
        // Brings the server back up, so a test that took it down does not leave it down.
        StubServer.down(false);
    }

    /** Friends, the search button, "Bob", and a tap on the result. */
    private void openBob(boolean serverDown) {
        Members.drawerItem(7);
        Members.click(R.id.fab);
        ((SearchView) menuItem(R.id.search).getActionView()).setQuery("Bob", true);
        // Waits until the search list shows exactly one result, Bob's row.
        Host.waitFor(() -> find(Host.top().findViewById(android.R.id.list), View.class) != null
                && ((RecyclerView) Host.top().findViewById(android.R.id.list)).getChildCount() == 1);
        // Taking the server down here lets the search succeed while every load on the profile
        // screen fails.
        StubServer.down(serverDown);
        ((RecyclerView) Host.top().findViewById(android.R.id.list)).getChildAt(0).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof ProfileUserActivity);
        // The profile has finished loading once either the list or the empty view is visible,
        // whether or not the load succeeded.
        Host.waitFor(() -> Host.top().findViewById(R.id.profile_list).getVisibility() == View.VISIBLE
                || Host.top().findViewById(R.id.profile_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Shows the tab at the index but returns the pager itself, so the caller's findViewById
     * searches every page the pager has created.
     */
    private static View page(int index) {
        ViewPager pager = (ViewPager) Host.top().findViewById(R.id.pager);
        pager.setCurrentItem(index);
        Host.settle();
        return pager;
    }

    @Test
    public void membersProfileShowsInfoPhotosRoutesAndLinks() {
        openBob(false);
        assertEquals("Bob Stone", text(R.id.name));
        assertEquals("Akmola Region, Astana", text(R.id.region));
        View about = page(0).findViewById(R.id.profile_list);
        assertEquals("Drives to Astana on Fridays", row(about, R.id.info));
        assertEquals("+77015550000", row(about, R.id.phone));
        assertNull(row(about, R.id.email)); // shown on one's own profile only

        // The phone row calls Bob.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE granted, tapping the phone row starts a call intent on a tel: URI built
        // from the stored number.
        about.findViewById(R.id.phone).performClick();
        Host.settle();
        Intent call = Members.lastOutside();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+77015550000", call.getDataString());

        // Tab index 2 holds the routes list, with the one route stored in the setup.
        final RecyclerView routes = (RecyclerView) page(2).findViewById(android.R.id.list);
        Host.waitFor(() -> routes.getChildCount() == 1);
        assertEquals("Astana", text(routes, R.id.point_a));
        assertEquals("Kokshetau", text(routes, R.id.point_b));

        // Bob's photo, and full screen after a tap.
        final RecyclerView photos = (RecyclerView) page(1).findViewById(R.id.photos_list);
        // The photos list starts with a "My photos" header above Bob's picture.
        assertEquals("My photos", text(photos, R.id.text));
        Host.waitFor(() -> loaded((ImageView) photos.findViewById(R.id.image)));
        ((View) photos.findViewById(R.id.image).getParent()).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof PhotoDetailActivity);
        Host.waitFor(() -> loaded((ImageView) Host.top().findViewById(R.id.photo)));
        Host.back();

        // Add as a friend: the server keeps Bob among Ann's friends and the item goes away.
        assertTrue(menuItem(R.id.menu_add_friend).isVisible());
        // Adding a friend hides the menu item once it is done; the server then lists Bob as Ann's
        // only friend.
        menu(R.id.menu_add_friend);
        Host.waitFor(() -> !menuItem(R.id.menu_add_friend).isVisible());
        List<?> friends = new FriendApi(app).loadAll();
        assertEquals(1, friends.size());
        assertEquals("Bob", ((Friend) friends.get(0)).getName());

        menu(R.id.menu_message);
        assertTrue(Host.top() instanceof MessagesActivity);
        // The messages screen receives the member's full name in the "user_name" extra.
        assertEquals("Bob Stone", Host.top().getIntent().getStringExtra("user_name"));
    }

    @Test
    public void unreachableServerLeavesEmptyTabs() {
        openBob(true);
        assertEquals("Bob Stone", text(R.id.name)); // from the list tapped
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.profile_empty).getVisibility());
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.photos_empty).getVisibility());
        // The add-friend item stays hidden when Bob's profile could not be loaded.
        assertFalse(menuItem(R.id.menu_add_friend).isVisible());
    }
}
