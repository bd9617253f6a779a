// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import java.util.ArrayList;
import java.util.List;

/**
 * How each stored thing looks in a reply, as a given member sees it. The JSON keys are those of
 * the app's model classes (their @SerializedName, else the field name). Booleans go out as JSON
 * true/false, which every Gson setup of the app reads (its 1/0 adapter accepts "true" too).
 */
final class Views {

    private final Store store;

    Views(Store store) {
        this.store = store;
    }

    // ------------------------------------------------------------------ members

    /** Profile (own or another member's). */
    J.Obj profile(Store.Member m) {
        J.Obj car = J.obj()
                .put("number", m.carNumber)
                .put("model_id", m.carModelId)
                .put("model_name", m.carModelName)
                .put("year", m.carYear)
                .put("place_cnt", m.carSeats);
        J.Obj location = m.regionId == null ? null : J.obj()
                .put("region_id", m.regionId)
                .put("region_name", m.regionName);
        return J.obj()
                .put("user_id", m.id)
                .put("name", m.name)
                .put("surname", m.surname)
                .put("email", m.email)
                .put("gender", m.gender)
                .put("photo_1", m.photo1)
                .put("photo_2", m.photo2)
                .put("photo_3", m.photo3)
                .put("phone", m.phone)
                .put("birth_date", m.birthDate)
                .put("location", location)
                .put("car", car)
                .put("is_driver", m.driver)
                .put("is_passenger", m.passenger)
                .put("driver_begin_year", m.driverBeginYear)
                .put("drive_license", m.driveLicense)
                .put("add_info", m.addInfo)
                .put("rating", store.rating(m.id))
                .put("rating_pos", store.ratingPosition(m.id))
                .put("social_id", m.socialId)
                .put("social_name", m.socialName)
                .put("options", options(m.optionIds));
    }

    List<J.Obj> options(List<Long> ids) {
        List<J.Obj> list = new ArrayList<J.Obj>();
        for (Long id : ids) {
            ReferenceData.Item o = ReferenceData.find(store.ref.options, id);
            if (o != null) {
                list.add(option(o));
            }
        }
        return list;
    }

    J.Obj option(ReferenceData.Item o) {
        return J.obj().put("option_id", o.id).put("name", o.name).put("code", o.code);
    }

    /** Friend: a member in friend lists and friend search. */
    J.Obj friend(Store.Member m, long viewerId) {
        return J.obj()
                .put("user_id", m.id)
                .put("name", m.name)
                .put("surname", m.surname)
                .put("gender", m.gender)
                .put("photo_1", m.photo1)
                .put("photo_2", m.photo2)
                .put("photo_3", m.photo3)
                .put("phone", m.phone)
                .put("is_friend", store.member(viewerId).friends.contains(m.id));
    }

    /** Photo of a member's album. */
    J.Obj photo(Store.Photo p) {
        return J.obj()
                .put("photo_id", p.id)
                .put("name", p.name)
                .put("is_main", p.main)
                .put("content_1", p.content1)
                .put("content_2", p.content2)
                .put("content_3", p.content3);
    }

    // ------------------------------------------------------------------ routes

    /** Route as the viewer sees it (owner flag, membership, the viewer's request). */
    J.Obj route(Store.RouteRec r, long viewerId) {
        Store.RequestRec live = store.liveRequest(r.id, viewerId);
        return J.obj()
                .put("route_id", r.id)
                .put("user_id", r.ownerId)
                .put("is_driver", r.driver)
                .put("is_owner", r.ownerId == viewerId)
                .put("is_periodical", r.periodical)
                .put("is_active", r.active)
                .put("startpointx", r.startLat)
                .put("startpointy", r.startLng)
                .put("startpoint_name", r.startName)
                .put("startpoint_mark", r.startMark)
                .put("endpointx", r.endLat)
                .put("endpointy", r.endLng)
                .put("endpoint_name", r.endName)
                .put("endpoint_mark", r.endMark)
                .put("start_date_time", r.startDateTime)
                .put("end_date_time", r.endDateTime)
                .put("week_days", r.weekdays)
                .put("is_two_way", r.twoWay)
                .put("start_time", r.startTime)
                .put("end_time", r.endTime)
                .put("price", r.price)
                .put("note", r.note)
                .put("is_deletable", r.ownerId == viewerId)
                .put("is_member", store.companionIds(r).contains(viewerId))
                .put("member_request_id", live == null ? 0L : live.id);
    }

    /** Companion of one route (api_companions_by_route). */
    J.Obj companion(Store.RouteRec r, Store.Member m, long viewerId) {
        Store.RequestRec accepted = store.acceptedRequest(r.id, m.id);
        boolean owner = r.ownerId == m.id;
        boolean driver = owner ? r.driver : accepted != null && accepted.driver != null ? accepted.driver : !r.driver;
        return J.obj()
                .put("user_id", m.id)
                .put("request_id", accepted == null ? 0L : accepted.id)
                .put("route_id", r.id)
                .put("name", m.name)
                .put("surname", m.surname)
                .put("rating", store.rating(m.id))
                .put("rating_pos", store.ratingPosition(m.id))
                .put("photo", m.photo3)
                .put("tracking_status_code", store.isTracking("r" + r.id, m.id) ? 1 : 2)
                .put("is_driver", driver)
                .put("gender", m.gender)
                .put("is_owner", owner)
                .put("may_delete", !owner && (r.ownerId == viewerId || m.id == viewerId));
    }

    // ------------------------------------------------------------------ requests

    static String statusName(int statusId) {
        switch (statusId) {
            case Store.REQUEST_SENT:
                return "Sent";
            case Store.REQUEST_ACCEPTED:
                return "Accepted";
            case Store.REQUEST_CANCELED:
                return "Cancelled";
            case Store.REQUEST_REJECTED:
                return "Rejected";
            default:
                return "Terminated";
        }
    }

    J.Obj request(Store.RequestRec r, long viewerId) {
        boolean sender = r.senderId == viewerId;
        Store.Member other = store.member(sender ? r.recipientId : r.senderId);
        Store.RouteRec recipientRoute = store.routes.get(r.recipientRouteId);
        Store.RouteRec senderRoute = r.senderRouteId == null ? null : store.routes.get(r.senderRouteId);
        return J.obj()
                .put("request_id", r.id)
                .put("request_type", sender ? "sender" : "recipient")
                .put("is_driver", r.driver)
                .put("note", r.note)
                .put("status_id", r.statusId)
                .put("status_name", statusName(r.statusId))
                .put("status_date", r.statusDate)
                .put("sender_route", senderRoute == null ? null : route(senderRoute, viewerId))
                .put("recipient_route", recipientRoute == null ? null : route(recipientRoute, viewerId))
                .put("user", profile(other));
    }

    J.Obj requestResponse(Store.RequestRec r) {
        return J.obj()
                .put("status_id", r.statusId)
                .put("status_name", statusName(r.statusId))
                .put("status_date", r.statusDate);
    }

    // ------------------------------------------------------------------ messages

    J.Obj message(Store.MessageRec m, long viewerId) {
        return J.obj()
                .put("message_id", m.id)
                .put("message_text", m.text)
                .put("message_date", m.date)
                .put("readed", m.read)
                .put("type", m.fromId == viewerId ? "out" : "in");
    }

    J.Obj dialog(Store.Member other, Store.MessageRec last, boolean unread) {
        return J.obj()
                .put("user_id", other.id)
                .put("name", other.name)
                .put("surname", other.surname)
                .put("photo", other.photo3)
                .put("last_message_text", last == null ? null : last.text)
                .put("last_message_date", last == null ? null : last.date)
                .put("has_unreaded", unread)
                .put("gender", other.gender)
                .put("is_online", other.online())
                .put("last_visit", other.lastVisit);
    }

    // ------------------------------------------------------------------ events

    J.Obj eventPhoto(Store.EventPhotoRec p) {
        return J.obj()
                .put("photo_id", p.id)
                .put("photo_name", p.name)
                .put("is_main", p.main)
                .put("content_1", p.content1)
                .put("content_2", p.content2)
                .put("content_3", p.content3);
    }

    J.Obj visitor(Store.Member m, String state) {
        return J.obj()
                .put("user_id", m.id)
                .put("name", m.name)
                .put("surname", m.surname)
                .put("gender", m.gender)
                .put("photo_1", m.photo1)
                .put("photo_2", m.photo2)
                .put("photo_3", m.photo3)
                .put("status_code", state);
    }

    J.Obj event(Store.EventRec e, long viewerId) {
        Store.Member owner = store.member(e.ownerId);
        ReferenceData.Item category = e.categoryId == null ? null : ReferenceData.find(store.ref.categories, e.categoryId);
        List<J.Obj> photos = new ArrayList<J.Obj>();
        for (Store.EventPhotoRec p : e.photos) {
            photos.add(eventPhoto(p));
        }
        List<J.Obj> visitors = new ArrayList<J.Obj>();
        visitors.add(visitor(owner, "OWNER"));
        for (Store.InviteRec i : store.invitesOf(e.id)) {
            visitors.add(visitor(store.member(i.userId), i.state));
        }
        return J.obj()
                .put("event_id", e.id)
                .put("event_title", e.title)
                .put("event_description", e.description)
                .put("datetime", e.datetime)
                .put("author_name", owner.fullName())
                .put("author_photo", owner.photo3)
                .put("is_common", e.common)
                .put("category_id", e.categoryId)
                .put("category_name", category == null ? null : category.name)
                .put("pointx", e.lat)
                .put("pointy", e.lng)
                .put("point_name", e.pointName)
                .put("point_mark", e.pointMark)
                .put("time_reminding_id", e.timeRemindingId)
                .put("time_navigation_id", e.timeNavigationId)
                .put("status_code", store.eventState(e, viewerId))
                .put("photos", photos)
                .put("visitors", visitors);
    }

    J.Obj invite(Store.InviteRec i, long viewerId) {
        return J.obj()
                .put("invite_id", i.id)
                .put("event_id", i.eventId)
                .put("status_code", i.state)
                .put("event", event(store.event(i.eventId), viewerId));
    }

    // ------------------------------------------------------------------ tracking

    J.Obj tracking(Store.Member m, Store.Position p) {
        return J.obj()
                .put("user_id", m.id)
                .put("name", m.name)
                .put("surname", m.surname)
                .put("photo", m.photo3)
                .put("lat", p.lat)
                .put("lng", p.lng);
    }

}
