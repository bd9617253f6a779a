/*
 * Checks ride requests between two members on the companions screen's tabs: Dan offers trips and
 * Pia asks to join them. Data is set up through Members helpers and RequestClient calls made as a
 * chosen account. The app is then signed in as one member, and its lists, tab titles and badges
 * are read. Server state is read through StoreLook.requestsSent, each entry being route id, state
 * number and note joined by colons, in the order the requests were made. The archive count comes
 * from the app's content provider and grows as its pages load.
 */
package kz.garravan.search;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import kz.garravan.R;
import kz.garravan.domain.remote.RequestClient;
import kz.garravan.host.Host;
import kz.garravan.provider.RequestsContract;
import kz.garravan.server.StoreLook;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.CompanionsActivity;
import kz.garravan.ui.activity.MessagesActivity;
import kz.garravan.ui.activity.ProfileUserActivity;
import kz.garravan.ui.activity.RouteDetailActivity;
import kz.garravan.ui.fragment.CompanionsFragment;
import kz.garravan.ui.fragment.HistoryRequestsFragment;
import kz.garravan.ui.fragment.MyRequestsFragment;
import kz.garravan.ui.fragment.RequestListFragment;

import static kz.garravan.search.Trips.row;
import static kz.garravan.search.Trips.shown;
import static kz.garravan.support.Members.app;
import static kz.garravan.support.Members.badge;
import static kz.garravan.support.Members.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Ride requests (incoming, sent, archive; counts) with the buttons each state allows, and my companions. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Pia's member id, read in setup, is what StoreLook.requestsSent looks her requests up by.
     */
    private long pia;

    @Before
    public void members() throws Exception {
        Members.freshServer();
        // Both members are only registered here; each test picks who acts with account or signIn.
        Members.register("dan@example.com", "Dan");
        Members.register("pia@example.com", "Pia");
        pia = StoreLook.memberId("pia@example.com");
    }

    /** Pia asks to join two of Dan's trips; Dan sees the count, rejects one, accepts the other and later ends it. */
    @Test
    public void incomingRequestsCountedRejectedAcceptedAndEnded() {
        // Trips are offered as Dan and then asked for as Pia, before signIn opens the app as Dan.
        Members.account("dan@example.com");
        long first = Members.offer(1000);
        long second = Members.offer(2000);
        Members.account("pia@example.com");
        Members.ask(first, "first");
        Members.ask(second, "second");
        Members.signIn("dan@example.com");
        // Two open requests put a badge of 2 on drawer item 3.
        assertEquals("2", badge(3));

        Members.drawerItem(3);
        assertTrue(Host.top() instanceof CompanionsActivity);
        tab(1);
        // The incoming tab's title carries the number of open requests in parentheses.
        assertEquals("Incoming (2)", title(1));
        View asked = row(Members.list(MyRequestsFragment.class), R.id.note, "first");
        // An open incoming request offers only accept and reject.
        assertTrue(shown(asked, R.id.accept) && shown(asked, R.id.reject));
        assertFalse(shown(asked, R.id.cancel) || shown(asked, R.id.terminate));
        asked.findViewById(R.id.reject).performClick();
        Host.settle();
        // Settle lets the confirmation dialog appear before it is confirmed.
        Members.confirm();
        // Rejecting sets the first request to state 4 and leaves the second at state 1, so the tab
        // count drops to one.
        assertEquals(Arrays.asList(first + ":4:first", second + ":1:second"), StoreLook.requestsSent(pia));
        assertEquals("Incoming (1)", title(1));

        row(Members.list(MyRequestsFragment.class), R.id.note, "second").findViewById(R.id.accept).performClick();
        Host.settle();
        Members.confirm();
        // Accepting sets state 2. With no open incoming request left, the title loses its count
        // altogether.
        assertEquals(Arrays.asList(first + ":4:first", second + ":2:second"), StoreLook.requestsSent(pia));
        assertEquals("Incoming", title(1));

        // Tab 3 is the archive, which now holds both the rejected and the accepted request.
        tab(3);
        View rejected = row(Members.list(RequestListFragment.class), R.id.note, "first");
        assertEquals("REJECTED", ((TextView) rejected.findViewById(R.id.status)).getText().toString());
        assertFalse(shown(rejected, R.id.accept) || shown(rejected, R.id.reject) || shown(rejected, R.id.terminate));
        View accepted = row(Members.list(RequestListFragment.class), R.id.note, "second");
        // Of the actions, only terminate is offered on an accepted request.
        assertTrue(shown(accepted, R.id.terminate));
        accepted.findViewById(R.id.terminate).performClick();
        Host.settle();
        Members.confirm();
        // Ending the accepted request stores state 5; its row is then looked up again instead of
        // reusing the old view.
        assertEquals(second + ":5:second", StoreLook.requestsSent(pia).get(1));
        accepted = row(Members.list(RequestListFragment.class), R.id.note, "second");
        assertEquals("TERMINATED", ((TextView) accepted.findViewById(R.id.status)).getText().toString());
        assertFalse(shown(accepted, R.id.terminate));
    }

    /** The archive of Pia's twelve closed requests comes in pages of ten; her open request offers only Cancel. */
    @Test
    public void archivePagedAndSentRequestCancelled() {
        Members.account("dan@example.com");
        // Thirteen trips: twelve requests will be rejected to fill more than one archive page, and
        // the last stays open.
        long[] routes = new long[13];
        for (int i = 0; i < routes.length; i++) {
            routes[i] = Members.offer(1000 + i);
        }
        Members.account("pia@example.com");
        long[] asked = new long[routes.length];
        for (int i = 0; i < routes.length; i++) {
            asked[i] = Members.ask(routes[i], "note " + i);
        }
        Members.account("dan@example.com");
        // The first twelve are rejected directly through RequestClient as Dan, not through the
        // screens.
        for (int i = 0; i < 12; i++) {
            new RequestClient(app()).rejectRequest(asked[i]);
        }
        Members.signIn("pia@example.com");
        Members.drawerItem(3);
        tab(3);
        // Only the first page of ten is loaded when the archive tab opens.
        assertEquals(10, archived());
        RecyclerView archive = Members.list(RequestListFragment.class);
        // Scrolling to the last row loads the next page, bringing the count to all twelve.
        archive.scrollToPosition(archive.getAdapter().getItemCount() - 1);
        Host.settle();
        assertEquals(12, archived());
        View closed = row(archive, R.id.status, "REJECTED");
        assertFalse(shown(closed, R.id.cancel) || shown(closed, R.id.terminate));

        // Tab 2 holds Pia's sent requests that are still open.
        tab(2);
        View open = row(Members.list(HistoryRequestsFragment.class), R.id.note, "note 12");
        assertTrue(shown(open, R.id.cancel));
        assertFalse(shown(open, R.id.accept) || shown(open, R.id.reject) || shown(open, R.id.terminate));
        open.findViewById(R.id.cancel).performClick();
        Host.settle();
        Members.confirm();
        // Cancelling stores state 3 for the thirteenth request and moves it into the archive,
        // which makes thirteen.
        assertEquals(routes[12] + ":3:note 12", StoreLook.requestsSent(pia).get(12));
        assertEquals(13, archived());
    }

    /** Dan accepted Pia; her companions list shows him with his trip, and opens his profile (the trip stays), a chat with him and the trip. */
    @Test
    public void companionsOpenProfileChatAndRoute() {
        Members.account("dan@example.com");
        long trip = Members.offer(1000);
        Members.account("pia@example.com");
        long asked = Members.ask(trip, "hello");
        Members.account("dan@example.com");
        // Dan accepts directly, so Pia's companions list includes him from the start.
        new RequestClient(app()).acceptRequest(asked);
        long dan = StoreLook.memberId("dan@example.com");
        Members.signIn("pia@example.com");
        Members.drawerItem(3);

        row(Members.list(CompanionsFragment.class), R.id.text, "Dan").performClick();
        Host.settle();
        assertTrue(Host.top() instanceof ProfileUserActivity);
        // The profile opened is Dan's, checked through the user_id extra of its intent.
        assertEquals(dan, Host.top().getIntent().getLongExtra("user_id", 0));
        Host.back();
        // his profile loaded his routes; the shared trip stays among the companions
        Members.drawerItem(2);
        Members.drawerItem(3);
        // The row's action button opens a chat with Dan.
        row(Members.list(CompanionsFragment.class), R.id.text, "Dan").findViewById(R.id.action).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof MessagesActivity);
        assertEquals(dan, Host.top().getIntent().getLongExtra("user_id", 0));
        Host.back();
        // The card, found by its point A text, opens the shared trip, which is checked by its
        // route_id extra.
        row(Members.list(CompanionsFragment.class), R.id.point_a, "Almaty").findViewById(R.id.card).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof RouteDetailActivity);
        assertEquals(trip, Host.top().getIntent().getLongExtra("route_id", 0));
    }

    /**
     * Reads the current title of a tab from the companions screen's TabLayout, counting tabs from
     * 0.
     */
    private static String title(int index) {
        return ((TabLayout) Members.view(R.id.tabs)).getTabAt(index).getText().toString();
    }

    private static int archived() {
        // Counts the rows at the archived-requests URI, and try-with-resources closes the cursor.
        try (android.database.Cursor c = app().getContentResolver().query(RequestsContract.archivedRequestsUri(), null, null, null, null)) {
            return c.getCount();
        }
    }
}
