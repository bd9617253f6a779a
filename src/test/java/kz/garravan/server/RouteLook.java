package kz.garravan.server;

import java.util.Map;

/** Test support: reads the routes, requests and tracked positions the stand-in server holds. */
public final class RouteLook {

    private RouteLook() {
    }

    /**
     * The route whose start point name contains the text, as one line: "start|end|active|driver|
     * periodical|two way|weekdays|price|note|owner e-mail", or null when there is none.
     */
    public static String route(String start) {
        synchronized (StubServer.store()) {
            Store.RouteRec r = find(start);
            return r == null ? null : r.startName + "|" + r.endName + "|" + r.active + "|" + r.driver + "|"
                    + r.periodical + "|" + r.twoWay + "|" + r.weekdays + "|" + r.price + "|" + r.note + "|"
                    + StubServer.store().members.get(r.ownerId).email;
        }
    }

    /** The start time of the regular route whose start point name contains the text. */
    public static String startTime(String start) {
        synchronized (StubServer.store()) {
            return find(start).startTime;
        }
    }

    /** The state of the member's latest request on that route: 1 sent ... 5 terminated; 0 none. */
    public static int request(String start, String email) {
        synchronized (StubServer.store()) {
            Store store = StubServer.store();
            Store.RouteRec r = find(start);
            int status = 0;
            for (Store.RequestRec q : store.requests.values()) {
                if (q.recipientRouteId == r.id && q.senderId == store.memberByEmail(email).id) {
                    status = q.statusId;
                }
            }
            return status;
        }
    }

    /** The member's last tracked position on that route as "lat,lng", or null. */
    public static String position(String start, String email) {
        synchronized (StubServer.store()) {
            Store store = StubServer.store();
            Map<Long, Store.Position> map = store.positions.get("r" + find(start).id);
            Store.Position p = map == null ? null : map.get(store.memberByEmail(email).id);
            return p == null ? null : p.lat + "," + p.lng;
        }
    }

    private static Store.RouteRec find(String start) {
        for (Store.RouteRec r : StubServer.store().routes.values()) {
            if (r.startName != null && r.startName.contains(start)) {
                return r;
            }
        }
        return null;
    }
}
