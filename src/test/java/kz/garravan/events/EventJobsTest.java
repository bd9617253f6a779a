/*
 * Follows the event screens from sign-in: creating, editing and removing an event; filtering the
 * public feed; joining and leaving; the detail screen's tabs and invitations; room below the last
 * card; and replies to invitations. Screen steps come from EventScreens (createEvent, tab, row,
 * action, pickDateTime, signOut) and from Members. The server's state is read through EventLook,
 * as an event field string or an invite state such as SEND, OK, REJECT or CANCEL. Most steps end
 * in waitFor, because lists refresh only after the server answers. The class-wide h1600dp
 * qualifier gives a tall screen; one test lowers it to h470dp.
 */
package kz.garravan.events;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import kz.garravan.R;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.remote.EventApi;
import kz.garravan.host.Host;
import kz.garravan.server.EventLook;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.EventDetailActivity;
import kz.garravan.ui.activity.EventEditActivity;
import kz.garravan.ui.fragment.EventsAllFragment;
import kz.garravan.ui.fragment.EventsMyFragment;

import static kz.garravan.events.EventScreens.*;
import static kz.garravan.host.Host.waitFor;
import static kz.garravan.support.Members.byClass;
import static kz.garravan.support.Members.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The event jobs followed on the screens, from sign-in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EventJobsTest {

    /**
     * Every test starts from a fresh server, so event titles such as "Picnic" are unique within
     * each test.
     */
    @Before
    public void server() throws Exception {
        Members.freshServer();
    }

    /** Create (place, time, photos, invite), edit (title, main photo), remove. */
    @Test
    public void createEditRemoveEvent() throws Exception {
        // Bob exists only on the server, while Ann signs up and in through the screens. addFriend
        // makes Bob her friend, so he can be invited.
        Members.register("bob@example.com", "Bob");
        Members.signUpAndIn("ann@example.com", "Ann");
        addFriend("ann@example.com", "Bob", "bob@example.com");
        // Drawer item 1 opens the events screen, the starting point of every test here.
        Members.drawerItem(1);
        // The third argument controls visibility: true-flagged events reach Bob's feed, and false
        // ones show as Private. The fourth adds photos, and the last names a friend to invite.
        createEvent("Picnic", TRIP, true, true, "Bob");
        // The server's record joins the fields with "|". After the edit below, only the title and
        // the last field change, the latter through the photo menu choice.
        assertEquals("Picnic|true|3|г. Алматы, Казахстан|Lunch by the lake|2|1", EventLook.event("Picnic"));
        assertEquals("SEND", EventLook.invite("Picnic", "bob@example.com"));

        tab(2);
        row("Picnic").findViewById(R.id.edit).performClick();
        // Waits until the edit screen has loaded the old title, so typing replaces it instead of
        // racing the load.
        waitFor(() -> Host.top() instanceof EventEditActivity && find(decor(), "Picnic") != null);
        Members.type(R.id.title, "Picnic at noon");
        // Steps through the edit pages with the action buttons, touching only the title and the
        // photo menu.
        action("Next");
        photoMenu(0, 0);
        action("Next");
        action("Done");
        waitFor(() -> EventLook.event("Picnic at noon") != null);
        assertEquals("Picnic at noon|true|3|г. Алматы, Казахстан|Lunch by the lake|2|0", EventLook.event("Picnic at noon"));

        View row = row("Picnic at noon");
        row.findViewById(R.id.remove).performClick();
        Host.settle();
        Members.confirm();
        // Waits for both the server's delete and the list's refresh before the test ends.
        waitFor(() -> EventLook.event("Picnic at noon") == null && row("Picnic at noon") == null);
    }

    /** The public feed of another member, filtered by category and dates; join, leave. */
    @Test
    public void feedFilterJoinLeave() throws Exception {
        Members.register("bob@example.com", "Bob");
        Members.signUpAndIn("ann@example.com", "Ann");
        Members.drawerItem(1);
        // Two public events in different categories, with no photos and no invitee.
        createEvent("Picnic", TRIP, true, false, null);
        createEvent("Match", SPORT, true, false, null);
        // Switches to Bob, who sees Ann's public events in his feed.
        signOut();
        Members.signIn("bob@example.com");
        Members.drawerItem(1);
        waitFor(() -> row("Picnic") != null && row("Match") != null);

        Members.click(R.id.menu_filter);
        waitFor(() -> find(decor(), "Trip") != null);
        find(decor(), "Trip").performClick();
        pickDateTime(R.id.start_date, 0, 2031, 5, 1, 0, 0);
        pickDateTime(R.id.end_date, 0, 2031, 5, 30, 0, 0);
        Members.click(R.id.menu_apply);
        waitFor(() -> row("Picnic") != null && row("Match") == null);

        Members.click(R.id.menu_filter);
        pickDateTime(R.id.start_date, 0, 2031, 5, 8, 0, 0);
        Members.click(R.id.menu_apply);
        waitFor(() -> row("Picnic") == null);

        Members.click(R.id.menu_filter);
        // Reset clears the category and both dates, so both events return.
        Members.click(R.id.menu_reset);
        Members.click(R.id.menu_apply);
        waitFor(() -> row("Picnic") != null && row("Match") != null);

        // Joining a public event sets Bob's invite to OK on the server. Under tab 2 the same event
        // then offers Leave.
        row("Picnic").findViewById(R.id.join).performClick();
        waitFor(() -> "OK".equals(EventLook.invite("Picnic", "bob@example.com")));
        tab(2);
        waitFor(() -> row("Picnic") != null && row("Picnic").findViewById(R.id.leave).isShown());
        row("Picnic").findViewById(R.id.leave).performClick();
        // Leaving sets the invite to REJECT, and the feed in tab 0 offers Join again.
        waitFor(() -> "REJECT".equals(EventLook.invite("Picnic", "bob@example.com")));
        tab(0);
        waitFor(() -> row("Picnic") != null && row("Picnic").findViewById(R.id.join).isShown());
    }

    /** The detail of an own event: info, photos, visitors (invite, cancel, invite again), map. */
    @Test
    public void detailInfoPhotosVisitorsMap() throws Exception {
        Members.register("bob@example.com", "Bob");
        Members.signUpAndIn("ann@example.com", "Ann");
        addFriend("ann@example.com", "Bob", "bob@example.com");
        Members.drawerItem(1);
        // A private event with photos and no invitee, so the visitors list starts empty.
        createEvent("Picnic", TRIP, false, true, null);
        tab(2);
        waitFor(() -> row("Picnic") != null);
        row("Picnic").performClick();
        waitFor(() -> Host.top() instanceof EventDetailActivity && find(decor(), "Lunch by the lake") != null);
        assertNotNull(find(decor(), "Trip"));
        assertNotNull(find(decor(), "Private"));
        ViewPager pages = (ViewPager) Members.view(R.id.pager);
        // The first page of the detail pager holds a nested pager with one page per photo, two
        // here.
        assertEquals(2, ((ViewPager) byClass(pages.getChildAt(0), ViewPager.class)).getAdapter().getCount());

        tab(1);
        Members.click(R.id.invite_visitors);
        waitFor(() -> row("Bob") != null);
        // Bob is picked, and Complete sends the invite: the server shows SEND, his row shows
        // Invited, and the tab title counts one visitor.
        row("Bob").findViewById(R.id.action_add).performClick();
        Members.click(R.id.complete);
        waitFor(() -> "SEND".equals(EventLook.invite("Picnic", "bob@example.com")));
        waitFor(() -> row("Bob") != null && find(row("Bob"), "Invited") != null);
        assertNotNull(find(decor(), "Visitors (1)"));

        // The row's context menu cancels the invite (CANCEL, row shows Cancelled) and then sends
        // it again (SEND, Invited).
        contextItem(row("Bob"), "Cancel the invitation");
        waitFor(() -> "CANCEL".equals(EventLook.invite("Picnic", "bob@example.com")));
        waitFor(() -> find(row("Bob"), "Cancelled") != null);
        contextItem(row("Bob"), "Invite again");
        waitFor(() -> "SEND".equals(EventLook.invite("Picnic", "bob@example.com")));
        waitFor(() -> find(row("Bob"), "Invited") != null);

        tab(2);
        // Tab 2 switches the pager to its third page, the map, found by its "Event" text.
        waitFor(() -> pages.getCurrentItem() == 2 && find(pages.getChildAt(2), "Event") != null);
    }

    /** On a normal screen: with more events than it holds, the last card scrolls clear of the + button. */
    @Test
    @Config(qualifiers = "h470dp")
    public void theLastCardScrollsClearOfTheAddButton() throws Exception {
        // Bob gets a device account so that the five events from walks() are his. Ann then signs
        // up and creates five of her own, and each list below ends up with five cards.
        Members.register("bob@example.com", "Bob");
        Members.account("bob@example.com");
        walks();
        Members.signUpAndIn("ann@example.com", "Ann");
        walks();
        Members.drawerItem(1);
        waitFor(() -> Members.list(EventsAllFragment.class).getAdapter().getItemCount() == 5);
        Members.clearOfFab(Members.list(EventsAllFragment.class));
        tab(2);
        waitFor(() -> Members.list(EventsMyFragment.class).getAdapter().getItemCount() == 5);
        Members.clearOfFab(Members.list(EventsMyFragment.class));
    }

    /** The member on the device makes five public events. */
    private static void walks() {
        // Five public events in category 3, each one day (86400000 ms) after the last. EventApi
        // creates them as whoever is signed in on the device at the time.
        for (int i = 1; i <= 5; i++) {
            Event event = new Event();
            event.setTitle("Walk " + i);
            event.setCommon(true);
            event.setCategoryId(3);
            event.setDatetime(new Date(1970000000000L + i * 86400000L));
            event.setPointName("Almaty");
            new EventApi(Members.app()).createEvent(event);
        }
    }

    /** Invites to private events: listed with their count, accepted, declined. */
    @Test
    public void invitesAcceptReject() throws Exception {
        Members.register("bob@example.com", "Bob");
        Members.signUpAndIn("ann@example.com", "Ann");
        addFriend("ann@example.com", "Bob", "bob@example.com");
        Members.drawerItem(1);
        // Two private events, each inviting Bob, so both reach his invites tab.
        createEvent("Picnic", TRIP, false, false, "Bob");
        createEvent("Match", SPORT, false, false, "Bob");
        signOut();
        Members.signIn("bob@example.com");
        Members.drawerItem(1);
        tab(1);
        // Tab 1 holds the invites, and its title counts the two pending ones.
        waitFor(() -> row("Picnic") != null && row("Match") != null && find(decor(), "Invites (2)") != null);

        // Accepting sets OK on the server, drops the row from the invites, and lowers the count to
        // one.
        row("Picnic").findViewById(R.id.join).performClick();
        waitFor(() -> "OK".equals(EventLook.invite("Picnic", "bob@example.com")));
        waitFor(() -> row("Picnic") == null && find(decor(), "Invites (1)") != null);

        // Declining needs a confirmation. It sets REJECT, after which the tab title drops its
        // count entirely.
        row("Match").findViewById(R.id.reject).performClick();
        Members.confirm();
        waitFor(() -> "REJECT".equals(EventLook.invite("Match", "bob@example.com")));
        waitFor(() -> row("Match") == null && find(decor(), "Invites") != null);

        tab(2);
        // The accepted event appears among Bob's own events with Leave offered.
        waitFor(() -> row("Picnic") != null && row("Picnic").findViewById(R.id.leave).isShown());
    }
}
