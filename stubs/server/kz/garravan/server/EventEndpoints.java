// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static kz.garravan.server.Call.Dates;

/**
 * Events: new, edit, get, the public feed with its filter, the member's own, remove,
 * description, photos (upload, remove, main), categories, join/leave, invites (send, list, answer)
 * and event tracking (positions in, last positions out). Visitor states: SEND (invited), OK
 * (coming), REJECT (declined or left), CANCEL (invite withdrawn); the owner is OWNER.
 */
final class EventEndpoints {

    private final Store store;
    private final Views views;

    EventEndpoints(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StubServer server) {
        // api_events_new: EventInsert -> EventID
        server.on("POST", "/api/events/new", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                Store.EventRec e = new Store.EventRec();
                e.id = store.newId();
                e.ownerId = call.member().id;
                readEvent(e, body);
                e.common = J.bool(body, false, "is_public", "is_common");
                store.events.put(e.id, e);
                call.json(J.obj().put("event_id", e.id), Dates.MINUTES);
            }
        });

        // api_events_edit: the whole Event -> EventID
        server.on("POST", "/api/events/edit", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                Store.EventRec e = ownEvent(call, J.lng(body, 0, "event_id"));
                readEvent(e, body);
                e.common = J.bool(body, e.common, "is_common", "is_public");
                call.json(J.obj().put("event_id", e.id), Dates.MINUTES);
            }
        });

        // api_events_get: EventID {event_id} -> Event
        server.on("POST", "/api/events/get", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.EventRec e = visibleEvent(call, J.lng(call.object(), 0, "event_id"));
                call.json(views.event(e, call.member().id), Dates.MINUTES);
            }
        });

        // api_events_description_new: EventDescription {event_id, event_description} -> State
        server.on("POST", "/api/events/description", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                Store.EventRec e = ownEvent(call, J.lng(body, 0, "event_id"));
                e.description = J.str(body, "event_description");
                call.json(J.obj().put("status", true), Dates.ISO);
            }
        });

        // api_events_photos_upload: ?event_id=, multipart part "uploadfile" -> EventPhoto
        server.on("POST", "/api/events/photos/upload", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                String id = call.query("event_id");
                Store.EventRec e = ownEvent(call, id == null ? 0 : Long.parseLong(id.trim()));
                Multipart part = Multipart.part(call, "uploadfile");
                Store.EventPhotoRec p = new Store.EventPhotoRec();
                p.id = store.newId();
                p.name = part.fileName;
                String[] contents = Images.save(store, part);
                p.content1 = contents[0];
                p.content2 = contents[1];
                p.content3 = contents[2];
                p.main = e.photos.isEmpty();
                e.photos.add(p);
                call.json(views.eventPhoto(p), Dates.MINUTES);
            }
        });

        // api_events_photos_remove: EventPhotoID {event_id, photo_id} -> Result
        server.on("POST", "/api/events/photos/remove", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                Store.EventRec e = ownEvent(call, J.lng(body, 0, "event_id"));
                Store.EventPhotoRec p = photo(e, J.lng(body, 0, "photo_id"));
                e.photos.remove(p);
                if (p.main && !e.photos.isEmpty()) {
                    e.photos.get(0).main = true;
                }
                call.json(J.obj().put("success", true), Dates.ISO);
            }
        });

        // api_events_photo_main_set: EventPhotoID -> Result
        server.on("POST", "/api/events/photos/main", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                Store.EventRec e = ownEvent(call, J.lng(body, 0, "event_id"));
                Store.EventPhotoRec main = photo(e, J.lng(body, 0, "photo_id"));
                for (Store.EventPhotoRec p : e.photos) {
                    p.main = p == main;
                }
                call.json(J.obj().put("success", true), Dates.ISO);
            }
        });

        // api_events_invites_send: EventSendInvite {event_id, friends_id}: the full list of
        // invited members. New ones get an invite, ones left out lose theirs (CANCEL).
        server.on("POST", "/api/events/invites/send", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                Store.EventRec e = ownEvent(call, J.lng(body, 0, "event_id"));
                List<Long> wanted = J.longs(body.get("friends_id"));
                wanted.remove(Long.valueOf(e.ownerId));
                for (Long id : wanted) {
                    store.member(id);
                }
                for (Store.InviteRec i : store.invitesOf(e.id)) {
                    boolean live = Store.INVITE_SEND.equals(i.state) || Store.INVITE_OK.equals(i.state);
                    if (live && !wanted.contains(i.userId)) {
                        i.state = Store.INVITE_CANCEL;
                    }
                }
                for (Long id : wanted) {
                    Store.InviteRec i = store.invite(e.id, id);
                    if (i == null) {
                        i = new Store.InviteRec();
                        i.id = store.newId();
                        i.eventId = e.id;
                        i.userId = id;
                        store.invites.put(i.id, i);
                    } else if (Store.INVITE_CANCEL.equals(i.state)) {
                        i.state = Store.INVITE_SEND;
                    }
                }
                call.empty();
            }
        });

        // api_events_invites_state_set: EventInviteState {invite_id, event_id, status_code}
        // (OK or REJECT) -> State
        server.on("POST", "/api/events/invites/state", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                Store.InviteRec i = store.invites.get(J.lng(body, 0, "invite_id"));
                if (i == null || i.userId != call.member().id) {
                    throw StubServer.notFound("Invite " + J.str(body, "invite_id"));
                }
                long eventId = J.lng(body, i.eventId, "event_id");
                if (eventId != i.eventId) {
                    throw StubServer.badRequest("The invite is for event " + i.eventId);
                }
                String state = String.valueOf(J.str(body, "status_code")).toUpperCase();
                if (!Store.INVITE_OK.equals(state) && !Store.INVITE_REJECT.equals(state)) {
                    throw StubServer.badRequest("status_code must be OK or REJECT");
                }
                if (Store.INVITE_CANCEL.equals(i.state)) {
                    throw new StubServer.ApiException(409, "The invite was withdrawn");
                }
                i.state = state;
                call.json(J.obj().put("status", true), Dates.ISO);
            }
        });

        // api_events_join: EventJoin {event_id, status_code IN|OUT} -> State
        server.on("POST", "/api/events/join", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                long me = call.member().id;
                Store.EventRec e = visibleEvent(call, J.lng(body, 0, "event_id"));
                if (e.ownerId == me) {
                    throw StubServer.badRequest("The author is always at the event");
                }
                boolean in = "IN".equalsIgnoreCase(J.str(body, "status_code"));
                Store.InviteRec i = store.invite(e.id, me);
                if (i == null) {
                    if (!in) {
                        throw new StubServer.ApiException(409, "Not at this event");
                    }
                    i = new Store.InviteRec();
                    i.id = store.newId();
                    i.eventId = e.id;
                    i.userId = me;
                    store.invites.put(i.id, i);
                }
                i.state = in ? Store.INVITE_OK : Store.INVITE_REJECT;
                call.json(J.obj().put("status", true), Dates.ISO);
            }
        });

        // api_events_remove: EventID {event_id}
        server.on("POST", "/api/events/remove", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                store.removeEvent(ownEvent(call, J.lng(call.object(), 0, "event_id")));
                call.empty();
            }
        });

        // api_events_all: EventFilter {start_date, end_date, categories} -> the public events
        // the member is not at (state OUT), soonest first
        server.on("POST", "/api/events/all", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject filter = call.json().isJsonObject() ? call.object() : new JsonObject();
                Date from = J.date(filter, "start_date");
                Date to = J.date(filter, "end_date");
                if (to != null && new SimpleDateFormat("HH:mm").format(to).equals("00:00")) {
                    // a date picked without a time: the whole day counts
                    to = new Date(to.getTime() + 24L * 60 * 60 * 1000 - 1);
                }
                List<Long> categories = J.longs(filter.get("categories"));
                long me = call.member().id;
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (Store.EventRec e : soonestFirst()) {
                    if (!e.common || !"OUT".equals(store.eventState(e, me))) {
                        continue;
                    }
                    if ((from != null && e.datetime != null && e.datetime.before(from))
                            || (to != null && e.datetime != null && e.datetime.after(to))) {
                        continue;
                    }
                    if (!categories.isEmpty() && (e.categoryId == null || !categories.contains(e.categoryId))) {
                        continue;
                    }
                    list.add(views.event(e, me));
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_events_my_all: the events the member made or is at
        server.on("GET", "/api/events/my", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long me = call.member().id;
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (Store.EventRec e : soonestFirst()) {
                    if (!"OUT".equals(store.eventState(e, me))) {
                        list.add(views.event(e, me));
                    }
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_events_invites_all: the member's open invites -> EventInvite[]
        server.on("GET", "/api/events/invites", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long me = call.member().id;
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (Store.InviteRec i : store.invites.values()) {
                    if (i.userId == me && Store.INVITE_SEND.equals(i.state)) {
                        list.add(views.invite(i, me));
                    }
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_events_categories_all -> EventCategory[]
        server.on("GET", "/api/events/categories", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (ReferenceData.Item c : store.ref.categories) {
                    list.add(J.obj().put("category_id", c.id).put("category_name", c.name));
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_events_tracking_send: TrackingEventLocation {lat, lng, event_id} -> State
        server.on("POST", "/api/tracking/events/send", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                Store.EventRec e = store.event(J.lng(body, 0, "event_id"));
                if ("OUT".equals(store.eventState(e, call.member().id))) {
                    throw StubServer.forbidden("Not at event " + e.id);
                }
                store.track("e" + e.id, call.member().id, RouteEndpoints.position(body, "lat"),
                        RouteEndpoints.position(body, "lng"));
                call.json(J.obj().put("status", true), Dates.ISO);
            }
        });

        // api_events_tracking_all: /tracking/events/{event id}/last -> Tracking[] of live positions
        server.on("GET", "/api/tracking/events/(\\d+)/last", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.EventRec e = store.event(call.groupLong(1));
                if ("OUT".equals(store.eventState(e, call.member().id))) {
                    throw StubServer.forbidden("Not at event " + e.id);
                }
                List<Long> ids = new ArrayList<Long>();
                ids.add(e.ownerId);
                for (Store.InviteRec i : store.invitesOf(e.id)) {
                    if (Store.INVITE_OK.equals(i.state)) {
                        ids.add(i.userId);
                    }
                }
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (Long id : ids) {
                    if (store.isTracking("e" + e.id, id)) {
                        list.add(views.tracking(store.member(id), store.lastPosition("e" + e.id, id)));
                    }
                }
                call.json(list, Dates.ISO);
            }
        });
    }

    /** Takes the event fields of EventInsert / Event. */
    private void readEvent(Store.EventRec e, JsonObject o) {
        if (J.has(o, "event_title")) {
            e.title = J.str(o, "event_title");
        }
        if (J.has(o, "event_description")) {
            e.description = J.str(o, "event_description");
        }
        if (J.has(o, "category_id")) {
            Long category = J.lng(o, "category_id");
            if (category != null && category == 0) {
                category = null;
            }
            if (category != null && ReferenceData.find(store.ref.categories, category) == null) {
                throw StubServer.badRequest("Unknown category " + category);
            }
            e.categoryId = category;
        }
        if (J.has(o, "pointx")) {
            e.lat = J.dbl(o, "pointx");
        }
        if (J.has(o, "pointy")) {
            e.lng = J.dbl(o, "pointy");
        }
        if (J.has(o, "point_name")) {
            e.pointName = J.str(o, "point_name");
        }
        if (J.has(o, "point_mark")) {
            e.pointMark = J.str(o, "point_mark");
        }
        if (J.has(o, "datetime")) {
            e.datetime = J.date(o, "datetime");
        }
        if (J.has(o, "time_reminding_id")) {
            e.timeRemindingId = J.lng(o, "time_reminding_id");
        }
        if (J.has(o, "time_navigation_id")) {
            e.timeNavigationId = J.lng(o, "time_navigation_id");
        }
        if (e.title == null || e.title.trim().length() == 0) {
            throw StubServer.badRequest("An event needs a title");
        }
        if (e.datetime == null) {
            throw StubServer.badRequest("An event needs a date and time");
        }
    }

    private Store.EventRec ownEvent(Call call, long eventId) {
        Store.EventRec e = store.event(eventId);
        if (e.ownerId != call.member().id) {
            throw StubServer.forbidden("Not your event");
        }
        return e;
    }

    /** The event when it is public, the caller's, or the caller is invited to it. */
    private Store.EventRec visibleEvent(Call call, long eventId) {
        Store.EventRec e = store.event(eventId);
        long me = call.member().id;
        if (!e.common && e.ownerId != me && store.invite(e.id, me) == null) {
            throw StubServer.forbidden("A private event");
        }
        return e;
    }

    private static Store.EventPhotoRec photo(Store.EventRec e, long photoId) {
        for (Store.EventPhotoRec p : e.photos) {
            if (p.id == photoId) {
                return p;
            }
        }
        throw StubServer.notFound("Photo " + photoId + " of event " + e.id);
    }

    private List<Store.EventRec> soonestFirst() {
        List<Store.EventRec> list = new ArrayList<Store.EventRec>(store.events.values());
        Collections.sort(list, new Comparator<Store.EventRec>() {
            @Override
            public int compare(Store.EventRec a, Store.EventRec b) {
                return a.datetime.compareTo(b.datetime);
            }
        });
        return list;
    }
}
