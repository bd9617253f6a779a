/*
 * Robolectric tests of how the app takes event pushes. The setup registers two members on a fresh
 * stub server and has Bob create a picnic three days ahead. Bob invites Ann through his own
 * client, and then Ann is signed in. Each test hands a push to the app with Pushes.deliver and
 * checks the local tables, the posted notifications and the server state. Notification actions are
 * played with Pushes.tap, which starts an activity intent on the screen in front or sends any
 * other PendingIntent. visitorState asks the server for a visitor's state, and visitorShown reads
 * the state shown on screen beside a name.
 */
package kz.garravan.push;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import kz.garravan.R;
import kz.garravan.domain.loader.VisitorListLoader;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventCategory;
import kz.garravan.domain.model.EventVisitor;
import kz.garravan.domain.remote.EventApi;
import kz.garravan.host.Host;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.EventDetailActivity;
import kz.garravan.util.TrackingController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event pushes: invites (with their OK and reject actions), changes, reminders, navigation, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class EventPushTest {

    /**
     * Id under which the invite notification is posted; the tests look it up with
     * Pushes.notification.
     */
    private static final int INVITE_NOTIFICATION = 0x7ffffffc;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Ann's user id: the invite goes to it, and visitor lists are searched for it.
     */
    private long ann;
    private Event event;
    /** Bob's own client (it keeps his token), for his changes while Ann is signed in. */
    private EventApi bobsEvents;

    /** Bob organises a picnic and invites Ann; Ann's device is signed in. */
    @Before
    public void members() throws Exception {
        Members.freshServer();
        Members.register("ann@example.com", "Ann");
        Members.register("bob@example.com", "Bob");
        // account signs the address in and returns its user id; the order matters, since Bob signs
        // in last and so the EventApi made next keeps his token.
        ann = Members.account("ann@example.com");
        Members.account("bob@example.com");
        bobsEvents = new EventApi(app);
        event = new Event();
        event.setTitle("Picnic");
        event.setDescription("Bring tea");
        // 3 * 86400000 ms is three days, so the event lies in the future.
        event.setDatetime(new Date(System.currentTimeMillis() + 3 * 86400000L));
        event.setPointx(43.2);
        event.setPointy(76.9);
        event.setPointName("Almaty");
        // The picnic takes the first category the loader returns; the cast needs that first item
        // to be an EventCategory.
        EventCategory category = (EventCategory) new VisitorListLoader(app).loadList().get(0);
        event.setCategoryId(category.getCategoryId());
        event.setCategoryName(category.getCategoryName());
        bobsEvents.createEvent(event);
        // event.getEventId() is read only after createEvent, which gives the event its id here.
        bobsEvents.sendInvites(event.getEventId(), new long[]{ann});
        // Ann signs in only after Bob's client exists, so that client still acts as Bob.
        Members.switchTo("ann@example.com");
    }

    @Test
    public void inviteIsStoredAndNotifiedAndAcceptedFromTheNotification() throws Exception {
        JsonObject invite = Members.server("/events/invites").get(0).getAsJsonObject();
        // The invite id comes from the server's invite list, so the push names a real invite; ids
        // go in as strings because deliver takes string pairs.
        Pushes.deliver("EVENT_INVITE_NEW", "event_id", "" + event.getEventId(), "invite_id", invite.get("invite_id").getAsString());

        assertEquals("Picnic", Members.rows("invites", null).get(0).getAsString("invite_event_title"));
        Notification n = Pushes.notification(INVITE_NOTIFICATION);
        assertEquals("Picnic", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification text ends with the event's point name.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(", Almaty"));
        // The same invite pushed again is a repeat: nothing new is shown.
        Pushes.cancelAll();
        // The notifications were cleared just before this, so an empty list after the repeat
        // proves the repeat posted nothing.
        Pushes.deliver("EVENT_INVITE_NEW", "event_id", "" + event.getEventId(), "invite_id", invite.get("invite_id").getAsString());
        assertTrue(Pushes.notifications().isEmpty());

        // The first action accepts: the server then has Ann as OK, the stored invite is gone and
        // the event is in the local events table.
        Pushes.tap(n.actions[0].actionIntent);

        assertEquals("OK", visitorState(ann));
        assertTrue(Members.rows("invites", null).isEmpty());
        assertEquals(1, Members.rows("events", "event_id=?", "" + event.getEventId()).size());
    }

    @Test
    public void inviteRejectedFromTheNotification() throws Exception {
        JsonObject invite = Members.server("/events/invites").get(0).getAsJsonObject();
        Pushes.deliver("EVENT_INVITE_NEW", "event_id", "" + event.getEventId(), "invite_id", invite.get("invite_id").getAsString());

        // The second action rejects: the server has REJECT, and both the stored invite and the
        // notification are gone.
        Pushes.tap(Pushes.notification(INVITE_NOTIFICATION).actions[1].actionIntent);

        assertEquals("REJECT", visitorState(ann));
        assertTrue(Members.rows("invites", null).isEmpty());
        assertTrue(Pushes.notifications().isEmpty());
    }

    @Test
    public void eventPushesFollowTheOrganisersChanges() throws Exception {
        event.setTitle("Picnic by the lake");
        bobsEvents.editEvent(event);
        // The push carries only event_id, so the new title in the events table shows the app
        // fetched the edited event from the server.
        Pushes.deliver("EVENT_CHANGED", "event_id", "" + event.getEventId());
        assertEquals("Picnic by the lake", Members.rows("events", "event_id=?", "" + event.getEventId()).get(0).getAsString("event_title"));

        Pushes.deliver("EVENT_REMINDING", "event_id", "" + event.getEventId());
        Notification reminder = Pushes.notifications().get(0);
        assertEquals("Picnic by the lake", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(", Almaty"));
        // Tapping the reminder must open the event detail with the event's id in the event_id
        // extra.
        Pushes.tap(reminder.contentIntent);
        assertTrue(Host.top() instanceof EventDetailActivity);
        assertEquals(event.getEventId(), Host.top().getIntent().getLongExtra("event_id", 0));

        Host.back();
        bobsEvents.removeEvent(event.getEventId());
        // Bob removes the event on the server first; the cancel push must then delete the local
        // row.
        Pushes.deliver("EVENT_CANCELED", "event_id", "" + event.getEventId());
        assertTrue(Members.rows("events", "event_id=?", "" + event.getEventId()).isEmpty());
    }

    @Test
    public void navigationPushStartsTrackingFromItsNotificationAndTheTrackingOneStopsIt() throws Exception {
        // The member lets the app use the location, with GPS on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("gps", true);
        Pushes.deliver("EVENT_NAVIGATION", "event_id", "" + event.getEventId());
        Notification navigation = Pushes.notifications().get(0);
        assertEquals("Picnic", navigation.extras.getString(Notification.EXTRA_TITLE));

        // The navigation notification's first action starts tracking; the wait ends once
        // TrackingController reports this event as the started one.
        Pushes.tap(navigation.actions[0].actionIntent);
        Host.waitFor(() -> TrackingController.getStartedEventId(app) == event.getEventId());

        assertTrue(Host.top() instanceof EventDetailActivity);
        // The tracking notification is posted under Integer.MAX_VALUE and shows the event title as
        // its text.
        Notification tracking = Pushes.notification(Integer.MAX_VALUE);
        assertEquals("Picnic", tracking.extras.getString(Notification.EXTRA_TEXT));
        // Its first action stops tracking: the started id goes back to -1 and the tracking
        // notification is removed.
        Pushes.tap(tracking.actions[0].actionIntent);
        assertEquals(-1, TrackingController.getStartedEventId(app));
        assertNull(Pushes.notification(Integer.MAX_VALUE));
    }

    @Test
    public void answerPushUpdatesTheVisitorsTheOrganiserHasOpen() throws Exception {
        long inviteId = Members.server("/events/invites").get(0).getAsJsonObject().get("invite_id").getAsLong();
        // Made while Ann is still signed in, this client keeps her token after the switch to Bob.
        EventApi annsEvents = new EventApi(app);
        Members.switchTo("bob@example.com");
        Host.top().startActivity(new Intent(app, EventDetailActivity.class).putExtra("event_id", event.getEventId()));
        Host.settle();
        // Ann accepts on the server while Bob's detail screen is open, and that screen still says
        // Invited until the push arrives.
        annsEvents.changeInviteState(inviteId, event.getEventId(), "OK");

        assertEquals("Invited", visitorShown("Ann"));

        // The push names the event, the visitor and the new status, and the open screen must then
        // show Going for Ann.
        Pushes.deliver("EVENT_INVITE_CHANGE_STATE", "event_id", "" + event.getEventId(), "user_id", "" + ann, "status_code", "OK");

        assertEquals("Going", visitorShown("Ann"));
    }

    /** The state shown beside the visitor's name on the screen in front. */
    private static String visitorShown(String name) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects views whose text contains the name, with case ignored.
        Host.top().getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // The first match's parent is taken as the visitor's row, and its R.id.state view holds
        // the state; this throws if the name is not on screen.
        return ((TextView) ((View) found.get(0).getParent()).findViewById(R.id.state)).getText().toString();
    }

    /** The member's state among the event's visitors, as the server has it. */
    private String visitorState(long userId) {
        // The new EventApi acts as whoever is signed in; the method returns null when the member
        // is not among the visitors.
        for (EventVisitor v : new EventApi(app).getEvent(event.getEventId()).getVisitors()) {
            if (v.getUserId() == userId) {
                return v.getState();
            }
        }
        return null;
    }
}
