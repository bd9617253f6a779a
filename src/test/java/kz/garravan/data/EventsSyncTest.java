package kz.garravan.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import kz.garravan.domain.loader.ProfileCacheLoader;
import kz.garravan.domain.loader.VisitorListLoader;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventCategory;
import kz.garravan.domain.model.EventPhoto;
import kz.garravan.domain.model.EventVisitor;
import kz.garravan.domain.sync.InviteSync;
import kz.garravan.provider.EventsContract;
import kz.garravan.provider.InvitesContract;
import kz.garravan.service.SyncRestService;
import kz.garravan.support.Members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventsSyncTest extends DataCase {

    /**
     * Ann creates an event with a photo and Bob invited; Bob gets the invite and accepts it; Ann
     * edits the event, loads her events, and removes it.
     */
    @Test
    public void eventWithPhotoAndInvite() throws Exception {
        long bob = member("bob@example.com", "Bob");
        member("ann@example.com", "Ann");
        assertNotNull(new ProfileCacheLoader(app, true).loadProfile());
        List<EventCategory> categories = new VisitorListLoader(app).loadList();
        assertTrue(categories.size() > 0);

        Event event = new Event();
        event.setTitle("Picnic");
        event.setDescription("Bring tea");
        event.setCategoryId(categories.get(0).getCategoryId());
        event.setCategoryName(categories.get(0).getCategoryName());
        event.setDatetime(new Date(System.currentTimeMillis() + 86400000L));
        event.setPointx(43.2);
        event.setPointy(76.9);
        event.setPointName("Almaty");
        EventPhoto photo = new EventPhoto();
        photo.setLocalPath(Members.picture("pic.png").getPath());
        event.setPhotos(new EventPhoto[]{photo});
        EventVisitor guest = new EventVisitor();
        guest.setUserId(bob);
        guest.setName("Bob");
        event.setVisitors(new EventVisitor[]{guest});
        assertEquals(0, run(SyncRestService.eventIntent(app, reply, "save", event)));
        long eventId = first(EventsContract.CONTENT_URI, "event_id");
        assertEquals("Picnic", text(EventsContract.CONTENT_URI, "event_title"));
        assertTrue(text(EventsContract.CONTENT_URI, "photo_3").length() > 0);
        assertEquals(1, rows(uri("events_photos"), "photo_event_id=?", "" + eventId).size());
        assertEquals(1, rows(uri("events_visitors"), "visitor_user_id=? AND visitor_state='SEND'", "" + bob).size());

        Members.account("bob@example.com");
        app.getContentResolver().delete(EventsContract.CONTENT_URI, null, null);
        assertTrue(new InviteSync(app).syncInvites());
        long inviteId = first(InvitesContract.CONTENT_URI, "invite_id");
        assertEquals("Picnic", text(InvitesContract.CONTENT_URI, "invite_event_title"));
        run(SyncRestService.inviteStateIntent(app, 7, inviteId, eventId, "OK"));
        assertTrue(rows(InvitesContract.CONTENT_URI).isEmpty());
        assertEquals(eventId, first(EventsContract.CONTENT_URI, "event_id"));
        assertEquals(0, run(SyncRestService.eventsLoadIntent(app, reply, "all")));
        assertEquals(1, rows(EventsContract.CONTENT_URI).size());

        Members.account("ann@example.com");
        app.getContentResolver().delete(EventsContract.CONTENT_URI, null, null);
        assertEquals(0, run(SyncRestService.eventsMyLoadIntent(app, reply, "mine")));
        assertEquals(1, rows(EventsContract.CONTENT_URI, "event_id=?", "" + eventId).size());
        assertEquals(1, rows(uri("events_visitors"), "visitor_user_id=? AND visitor_state='OK'", "" + bob).size());
        event.setEventId(eventId);
        event.setTitle("Picnic by the lake");
        event.setPhotos(new EventPhoto[0]);
        event.setVisitors(new EventVisitor[0]);
        assertEquals(0, run(SyncRestService.eventIntent(app, reply, "edit", event)));
        assertEquals("Picnic by the lake", text(EventsContract.CONTENT_URI, "event_title"));

        assertEquals(0, run(SyncRestService.removeEventIntent(app, reply, "remove", eventId)));
        assertTrue(rows(EventsContract.CONTENT_URI, "event_id=?", "" + eventId).isEmpty());
    }
}
