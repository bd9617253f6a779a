/*
 * Checks another member's route as seen through search, profile and detail screens. Ann, as
 * driver, and Bob, as passenger, each own a route between the same two places. Each step is
 * checked twice: by the state the server stores for Bob's request on Ann's route, read with
 * RouteLook.request, and by a screen label or list count once the view catches up.
 * RouteSteps.ownerAccepts leaves Ann signed in, so a test that goes on as Bob must switch back.
 */
package kz.garravan.routes;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.garravan.R;
import kz.garravan.host.Host;
import kz.garravan.server.RouteLook;
import kz.garravan.support.Members;
import kz.garravan.ui.fragment.ActiveRoutesFragment;
import kz.garravan.ui.fragment.RouteCompanionsFragment;

import static kz.garravan.support.Members.text;
import static org.junit.Assert.assertEquals;

/**
 * Another member's route seen in detail: ask to join, cancel the request, the owner removes a
 * companion; and a joined route synced into the member's routes and left from its card.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {

    /**
     * Bob's email, used to register him, switch to him and look up his request.
     */
    private static final String BOB = "bob@example.com";

    /**
     * Setup ends with Bob signed in on his routes screen, where both tests start.
     */
    @Before
    public void membersWithRoutes() throws Exception {
        Members.freshServer();
        Members.signUpAndIn("ann@example.com", "Ann");
        Members.drawerItem(2);
        // Ann's route is created as a driver's and Bob's below as a passenger's, between the same
        // two places.
        RouteSteps.createRoute("Алм", "Талг", true);
        Members.register(BOB, "Bob");
        Members.switchTo(BOB);
        Members.drawerItem(2);
        RouteSteps.createRoute("Алм", "Талг", false);
    }

    @Test
    public void askCancelAskAgainThenTheOwnerRemovesTheCompanion() {
        // Opens Ann's route from a search on Bob's own route; the action button then offers a
        // request.
        RouteSteps.openRouteOfTheFirstMatch();
        assertEquals("Request", text(R.id.action));
        Members.click(R.id.action);
        Members.confirm();
        // Asking stores state 1. The button label changes only later, hence the wait.
        assertEquals(1, RouteLook.request("Алматы", BOB));
        Host.waitFor(() -> text(R.id.action).equals("Cancel the request"));

        Members.click(R.id.action);
        Members.confirm();
        // Cancelling stores state 3, and the button goes back to Request.
        assertEquals(3, RouteLook.request("Алматы", BOB));
        Host.waitFor(() -> text(R.id.action).equals("Request"));

        Members.click(R.id.action);
        Members.confirm();
        RouteSteps.ownerAccepts("ann@example.com");
        // Asking again and having Ann accept it leaves state 2, with Ann now the signed-in member.
        assertEquals(2, RouteLook.request("Алматы", BOB));

        // Ann sees Bob among her route's companions and removes him
        Members.drawerItem(2);
        RouteSteps.card(Members.list(ActiveRoutesFragment.class), 0).performClick();
        Host.settle();
        // Tab 1 of the detail screen lists the companions; the wait holds until it has two rows.
        Members.tab(1);
        RecyclerView companions = Members.list(RouteCompanionsFragment.class);
        Host.waitFor(() -> companions.getAdapter().getItemCount() == 2);
        // The edit button makes the action1 control visible on rows; shownWith takes the first row
        // where it shows.
        Members.click(R.id.fab_edit);
        RouteSteps.shownWith(companions, R.id.action1).performClick();
        Members.confirm();
        // Removing the companion stores state 4 and drops the list to one row.
        assertEquals(4, RouteLook.request("Алматы", BOB));
        Host.waitFor(() -> companions.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aJoinedRouteIsSyncedIntoMyRoutesAndLeft() {
        RouteSteps.openRouteOfTheFirstMatch();
        Members.click(R.id.action);
        Members.confirm();
        RouteSteps.ownerAccepts("ann@example.com");
        // The same join as in the test above, ending with Ann signed in.
        assertEquals(2, RouteLook.request("Алматы", BOB));

        Members.switchTo(BOB);
        Members.drawerItem(2);
        RecyclerView active = Members.list(ActiveRoutesFragment.class);
        // Before a refresh, Bob's list still holds only his own route.
        assertEquals(1, active.getAdapter().getItemCount());
        // The pull syncs his list from the server and brings in Ann's route, which he joined.
        RouteSteps.pullDown(active);
        Host.waitFor(() -> active.getAdapter().getItemCount() == 2);
        // newest first: Ann's route is the older one; Bob leaves it from its card
        RouteSteps.cardMenu(active, 1, R.id.menu_unfollow);
        Members.confirm();
        // Leaving stores state 5 for his request, and the joined card goes away.
        assertEquals(5, RouteLook.request("Алматы", BOB));
        Host.waitFor(() -> active.getAdapter().getItemCount() == 1);
    }
}
