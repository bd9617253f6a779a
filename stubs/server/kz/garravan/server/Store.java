// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in backend knows, in memory. Callers hold the store's monitor (the server
 * synchronizes every call on it).
 */
public class Store {

    /** A member is online when the last call with the member's token is at most this old. */
    static final long ONLINE_MS = 5 * 60 * 1000L;
    /** A tracked position counts as live for this long. */
    static final long TRACKING_LIVE_MS = 15 * 60 * 1000L;

    static final int REQUEST_SENT = 1;
    static final int REQUEST_ACCEPTED = 2;
    static final int REQUEST_CANCELED = 3;
    static final int REQUEST_REJECTED = 4;
    static final int REQUEST_TERMINATED = 5;

    final ReferenceData ref;

    private final SecureRandom random = new SecureRandom();
    private long nextId;

    final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    final Map<String, Long> tokens = new HashMap<String, Long>();
    final Map<Long, Photo> photos = new LinkedHashMap<Long, Photo>();
    final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    final Map<Long, RouteRec> routes = new LinkedHashMap<Long, RouteRec>();
    final Map<Long, RequestRec> requests = new LinkedHashMap<Long, RequestRec>();
    final Map<Long, MessageRec> messages = new LinkedHashMap<Long, MessageRec>();
    final Map<Long, EventRec> events = new LinkedHashMap<Long, EventRec>();
    final Map<Long, InviteRec> invites = new LinkedHashMap<Long, InviteRec>();
    /** Last position per "r" + route id / "e" + event id, then per member. */
    final Map<String, Map<Long, Position>> positions = new HashMap<String, Map<Long, Position>>();
    final List<PushRegistration> pushes = new ArrayList<PushRegistration>();

    Store(ReferenceData ref) {
        this.ref = ref;
        clear();
    }

    synchronized void clear() {
        members.clear();
        tokens.clear();
        photos.clear();
        files.clear();
        routes.clear();
        requests.clear();
        messages.clear();
        events.clear();
        invites.clear();
        positions.clear();
        pushes.clear();
        nextId = 1;
    }

    long newId() {
        return nextId++;
    }

    String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ entities

    public static class Member {
        long id;
        String email;
        String username;
        String password;
        String socialName;
        String socialId;
        String socialKey;
        Date lastVisit;

        String name;
        // "" until the member gives one: the app names the account surname + " " + name, trimmed
        String surname = "";
        Integer gender;
        String phone;
        Date birthDate;
        Long regionId;
        String regionName;
        String carNumber;
        Long carModelId;
        String carModelName;
        Integer carYear;
        Integer carSeats;
        boolean driver;
        boolean passenger = true;
        Integer driverBeginYear;
        String driveLicense;
        String addInfo;
        final List<Long> optionIds = new ArrayList<Long>();
        // "" until an avatar is set: the app stores author/visitor photos in NOT NULL columns
        // and shows its placeholder for an empty path
        String photo1 = "";
        String photo2 = "";
        String photo3 = "";
        final Set<Long> friends = new LinkedHashSet<Long>();

        boolean online() {
            return lastVisit != null && System.currentTimeMillis() - lastVisit.getTime() <= ONLINE_MS;
        }

        String fullName() {
            return surname == null || surname.length() == 0 ? name : name + " " + surname;
        }
    }

    static class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    static class Photo {
        long id;
        long ownerId;
        String album;
        String name;
        boolean main;
        String content1;
        String content2;
        String content3;
    }

    static class RouteRec {
        long id;
        long ownerId;
        boolean driver;
        boolean periodical;
        boolean active = true;
        Double startLat;
        Double startLng;
        String startName;
        String startMark;
        Double endLat;
        Double endLng;
        String endName;
        String endMark;
        Date startDateTime;
        Date endDateTime;
        String weekdays;
        boolean twoWay;
        String startTime;
        String endTime;
        Double price;
        String note;
    }

    static class RequestRec {
        long id;
        long senderId;
        long recipientId;
        Long senderRouteId;
        long recipientRouteId;
        Boolean driver;
        String note;
        int statusId = REQUEST_SENT;
        Date statusDate = new Date();
    }

    static class MessageRec {
        long id;
        long fromId;
        long toId;
        String text;
        Date date = new Date();
        boolean read;
        final Set<Long> deletedFor = new LinkedHashSet<Long>();

        long other(long me) {
            return fromId == me ? toId : fromId;
        }

        boolean involves(long me) {
            return fromId == me || toId == me;
        }
    }

    static class EventPhotoRec {
        long id;
        String name;
        boolean main;
        String content1;
        String content2;
        String content3;
    }

    static class EventRec {
        long id;
        long ownerId;
        String title;
        String description;
        Long categoryId;
        Double lat;
        Double lng;
        String pointName;
        String pointMark;
        Date datetime;
        boolean common;
        Long timeRemindingId;
        Long timeNavigationId;
        final List<EventPhotoRec> photos = new ArrayList<EventPhotoRec>();
    }

    static final String INVITE_SEND = "SEND";
    static final String INVITE_OK = "OK";
    static final String INVITE_REJECT = "REJECT";
    static final String INVITE_CANCEL = "CANCEL";

    static class InviteRec {
        long id;
        long eventId;
        long userId;
        String state = INVITE_SEND;
    }

    static class Position {
        double lat;
        double lng;
        Date date = new Date();
    }

    static class PushRegistration {
        long memberId;
        String registrationId;
    }

    // ------------------------------------------------------------------ members

    Member memberByToken(String token) {
        if (token == null) {
            return null;
        }
        Long id = tokens.get(token);
        return id == null ? null : members.get(id);
    }

    Member member(long id) {
        Member m = members.get(id);
        if (m == null) {
            throw StubServer.notFound("Member " + id);
        }
        return m;
    }

    Member memberByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (Member m : members.values()) {
            if (login.equalsIgnoreCase(m.email) || login.equals(m.username)) {
                return m;
            }
        }
        return null;
    }

    Member memberByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Member m : members.values()) {
            if (email.trim().equalsIgnoreCase(m.email)) {
                return m;
            }
        }
        return null;
    }

    String issueToken(Member m) {
        String token = newToken();
        tokens.put(token, m.id);
        return token;
    }

    void revokeTokens(Member m) {
        tokens.values().removeAll(Collections.singleton(m.id));
    }

    /** Trips taken together: accepted (or later ended) requests the member was part of. */
    int trips(long memberId) {
        int n = 0;
        for (RequestRec r : requests.values()) {
            if ((r.statusId == REQUEST_ACCEPTED || r.statusId == REQUEST_TERMINATED)
                    && (r.senderId == memberId || r.recipientId == memberId)) {
                n++;
            }
        }
        return n;
    }

    /** Rating: trips taken together, up to 5.0 in steps of a half per trip. */
    float rating(long memberId) {
        return Math.min(5f, trips(memberId) * 0.5f);
    }

    /** Place of the member among all members by rating, 1 = best. */
    int ratingPosition(long memberId) {
        float mine = rating(memberId);
        int better = 0;
        for (Member m : members.values()) {
            if (m.id != memberId && rating(m.id) > mine) {
                better++;
            }
        }
        return better + 1;
    }

    // ------------------------------------------------------------------ routes

    RouteRec route(long id) {
        RouteRec r = routes.get(id);
        if (r == null) {
            throw StubServer.notFound("Route " + id);
        }
        return r;
    }

    /** Members who travel on a route: its owner and the senders of accepted requests. */
    List<Long> companionIds(RouteRec route) {
        List<Long> ids = new ArrayList<Long>();
        ids.add(route.ownerId);
        for (RequestRec r : requests.values()) {
            if (r.recipientRouteId == route.id && r.statusId == REQUEST_ACCEPTED && !ids.contains(r.senderId)) {
                ids.add(r.senderId);
            }
        }
        return ids;
    }

    /** The accepted request that made the member a companion of the route, or null. */
    RequestRec acceptedRequest(long routeId, long memberId) {
        for (RequestRec r : requests.values()) {
            if (r.recipientRouteId == routeId && r.senderId == memberId && r.statusId == REQUEST_ACCEPTED) {
                return r;
            }
        }
        return null;
    }

    /** The member's open or accepted request on a route, or null. */
    RequestRec liveRequest(long routeId, long memberId) {
        RequestRec found = null;
        for (RequestRec r : requests.values()) {
            if (r.recipientRouteId == routeId && r.senderId == memberId
                    && (r.statusId == REQUEST_SENT || r.statusId == REQUEST_ACCEPTED)) {
                found = r;
            }
        }
        return found;
    }

    // ------------------------------------------------------------------ requests

    RequestRec request(long id) {
        RequestRec r = requests.get(id);
        if (r == null) {
            throw StubServer.notFound("Request " + id);
        }
        return r;
    }

    List<RequestRec> requestsOf(long memberId) {
        List<RequestRec> list = new ArrayList<RequestRec>();
        for (RequestRec r : requests.values()) {
            if (r.senderId == memberId || r.recipientId == memberId) {
                list.add(r);
            }
        }
        Collections.sort(list, new Comparator<RequestRec>() {
            @Override
            public int compare(RequestRec a, RequestRec b) {
                int c = b.statusDate.compareTo(a.statusDate);
                return c != 0 ? c : Long.compare(b.id, a.id);
            }
        });
        return list;
    }

    // ------------------------------------------------------------------ messages

    /** The conversation of two members, oldest first, without what "me" deleted. */
    List<MessageRec> conversation(long me, long other) {
        List<MessageRec> list = new ArrayList<MessageRec>();
        for (MessageRec m : messages.values()) {
            if (m.involves(me) && m.other(me) == other && !m.deletedFor.contains(me)) {
                list.add(m);
            }
        }
        return list;
    }

    int unreadMessages(long me) {
        int n = 0;
        for (MessageRec m : messages.values()) {
            if (m.toId == me && !m.read && !m.deletedFor.contains(me)) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ events

    EventRec event(long id) {
        EventRec e = events.get(id);
        if (e == null) {
            throw StubServer.notFound("Event " + id);
        }
        return e;
    }

    InviteRec invite(long eventId, long userId) {
        for (InviteRec i : invites.values()) {
            if (i.eventId == eventId && i.userId == userId) {
                return i;
            }
        }
        return null;
    }

    List<InviteRec> invitesOf(long eventId) {
        List<InviteRec> list = new ArrayList<InviteRec>();
        for (InviteRec i : invites.values()) {
            if (i.eventId == eventId) {
                list.add(i);
            }
        }
        return list;
    }

    /** OWNER, IN (invite accepted or joined) or OUT, as the member sees the event. */
    String eventState(EventRec e, long memberId) {
        if (e.ownerId == memberId) {
            return "OWNER";
        }
        InviteRec i = invite(e.id, memberId);
        return i != null && INVITE_OK.equals(i.state) ? "IN" : "OUT";
    }

    void removeEvent(EventRec e) {
        events.remove(e.id);
        for (InviteRec i : invitesOf(e.id)) {
            invites.remove(i.id);
        }
        positions.remove("e" + e.id);
    }

    // ------------------------------------------------------------------ tracking

    void track(String key, long userId, double lat, double lng) {
        Map<Long, Position> byUser = positions.get(key);
        if (byUser == null) {
            byUser = new LinkedHashMap<Long, Position>();
            positions.put(key, byUser);
        }
        Position p = new Position();
        p.lat = lat;
        p.lng = lng;
        byUser.put(userId, p);
    }

    Position lastPosition(String key, long userId) {
        Map<Long, Position> byUser = positions.get(key);
        return byUser == null ? null : byUser.get(userId);
    }

    boolean isTracking(String key, long userId) {
        Position p = lastPosition(key, userId);
        return p != null && System.currentTimeMillis() - p.date.getTime() <= TRACKING_LIVE_MS;
    }

    // ------------------------------------------------------------------ files

    /** Keeps an uploaded or made image and gives its path relative to base_uri. */
    String saveFile(String name, String contentType, byte[] data) {
        String ext = contentType != null && contentType.contains("png") ? ".png"
                : contentType != null && (contentType.contains("jpeg") || contentType.contains("jpg")) ? ".jpg"
                : name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".bin";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) {
            ext = ".bin";
        }
        String path = "files/" + newToken().substring(0, 12) + "-" + newId() + ext;
        files.put(path, new StoredFile(contentType == null ? "application/octet-stream" : contentType, data));
        return path;
    }
}
