/*
 * Drives the event editor through the EventScreens and Members helpers, then checks both the
 * screens and what the server stored, read through EventLook. One test presses Next after filling
 * each required field in turn and checks the error that stops it, until the photo page opens. The
 * other creates an event with Bob invited and reopens it in the editor twice: first to cancel
 * Bob's invitation and to add and then remove Cid, then to invite Bob again. After each save it
 * checks the invitation states on the server.
 */
package kz.garravan.events;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import kz.garravan.R;
import kz.garravan.host.Host;
import kz.garravan.server.EventLook;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.EventEditActivity;

import static kz.garravan.events.EventScreens.*;
import static kz.garravan.host.Host.waitFor;
import static kz.garravan.support.Members.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The event form's checks and the rules for invitation states in the event editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EventRulesTest {

    @Before
    public void server() throws Exception {
        // Runs before each test, so every test begins from this server setup and not from what the
        // previous test left.
        Members.freshServer();
    }

    /** Next stays on the form while the title, the date, the time or the place is missing. */
    @Test
    public void formNeedsTitleDateTimeAndPlace() throws Exception {
        Members.signUpAndIn("ann@example.com", "Ann");
        // Drawer item 1 is the screen whose floating button opens the new-event form, as in the
        // other test.
        Members.drawerItem(1);
        Members.click(R.id.fab);
        // With nothing filled, the title is the field that reports the error.
        action("Next");
        assertEquals("This field is required", ((TextView) Members.view(R.id.title)).getError());
        Members.type(R.id.title, "Picnic");
        action("Next");
        assertEquals("This field is required", ((TextView) Members.view(R.id.date)).getError());
        // A time id of 0 makes pickDateTime set only the date, so the next Next stops at the empty
        // time field; month 5 is June because the date picker counts months from zero.
        pickDateTime(R.id.date, 0, 2031, 5, 7, 0, 0);
        action("Next");
        assertEquals("This field is required", ((TextView) Members.view(R.id.time)).getError());
        pickDateTime(R.id.date, R.id.time, 2031, 5, 7, 18, 30);
        action("Next");
        // A missing place is reported by a toast, not a field error, and the photo page has not
        // opened.
        assertEquals("Choose the place", ShadowToast.getTextOfLatestToast());
        assertNull(Host.top().findViewById(R.id.add_photo));
        Members.pickPlace(R.id.place, "Almaty");
        action("Next");
        assertNotNull(Members.view(R.id.add_photo));
        // Passing the form only opens the photo page; nothing reaches the server before Done.
        assertNull(EventLook.event("Picnic"));
    }

    /**
     * In the editor an invited friend can be cancelled and invited again, and a friend not yet
     * invited can be taken off the list; saving sends only the live invitations.
     */
    @Test
    public void editorCancelsInvitesAgainAndRemovesUninvited() throws Exception {
        Members.register("bob@example.com", "Bob");
        Members.register("cid@example.com", "Cid");
        Members.signUpAndIn("ann@example.com", "Ann");
        addFriend("ann@example.com", "Bob", "bob@example.com");
        addFriend("ann@example.com", "Cid", "cid@example.com");
        Members.drawerItem(1);
        // Trip category, public, no photos, Bob invited.
        createEvent("Picnic", TRIP, true, false, "Bob");
        assertEquals("SEND", EventLook.invite("Picnic", "bob@example.com"));

        editVisitors();
        contextItem(row("Bob"), "Cancel the invitation");
        waitFor(() -> find(row("Bob"), "Cancelled") != null);
        Members.click(R.id.invite_visitors);
        waitFor(() -> row("Cid") != null);
        // Cid is added to the list and then removed before Done, so he is never invited.
        row("Cid").findViewById(R.id.action_add).performClick();
        Members.click(R.id.complete);
        waitFor(() -> row("Cid") != null);
        contextItem(row("Cid"), "Remove");
        waitFor(() -> row("Cid") == null);
        action("Done");
        // Saving turns Bob's invitation to CANCEL and leaves Cid with no invitation at all.
        waitFor(() -> "CANCEL".equals(EventLook.invite("Picnic", "bob@example.com")));
        assertNull(EventLook.invite("Picnic", "cid@example.com"));

        editVisitors();
        contextItem(row("Bob"), "Invite again");
        action("Done");
        waitFor(() -> "SEND".equals(EventLook.invite("Picnic", "bob@example.com")));
    }

    /** From the events screen: the own event's editor, on its visitors page. */
    private static void editVisitors() {
        // Tab index 2 of the events screen lists the member's own events with their edit buttons.
        tab(2);
        waitFor(() -> row("Picnic") != null);
        row("Picnic").findViewById(R.id.edit).performClick();
        // Waits until the editor is on top and shows the loaded title, so the Next presses act on
        // a filled form.
        waitFor(() -> Host.top() instanceof EventEditActivity && find(decor(), "Picnic") != null);
        // The first Next passes the form and the second passes the photo page, reaching the
        // visitors page.
        action("Next");
        action("Next");
        waitFor(() -> row("Bob") != null);
    }
}
