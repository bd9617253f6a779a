// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static kz.garravan.server.Call.Dates;

/**
 * Ride requests: post (to a route), accept (the sender becomes a companion of the route),
 * reject, cancel, terminate, and the incoming, outgoing, all and archive lists (+ archive count).
 * Status ids: 1 sent, 2 accepted, 3 cancelled, 4 rejected, 5 terminated.
 */
final class RequestEndpoints {

    private final Store store;
    private final Views views;

    RequestEndpoints(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StubServer server) {
        // api_requests_post: /requests/post/{recipient route id}, RequestPost {note, is_driver}
        server.on("POST", "/api/requests/post/(\\d+)", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long me = call.member().id;
                Store.RouteRec route = store.route(call.groupLong(1));
                if (route.ownerId == me) {
                    throw StubServer.forbidden("A request to your own route");
                }
                if (!route.active) {
                    throw new StubServer.ApiException(409, "The route is hidden");
                }
                if (store.liveRequest(route.id, me) != null) {
                    throw new StubServer.ApiException(409, "You already asked to join this route");
                }
                JsonObject body = call.object();
                Store.RequestRec q = new Store.RequestRec();
                q.id = store.newId();
                q.senderId = me;
                q.recipientId = route.ownerId;
                q.recipientRouteId = route.id;
                q.driver = J.bool(body, "is_driver");
                q.note = J.str(body, "note");
                store.requests.put(q.id, q);
                call.json(views.request(q, me), Dates.MINUTES);
            }
        });

        server.on("POST", "/api/requests/(\\d+)/accept", new Change(false, Store.REQUEST_SENT, Store.REQUEST_ACCEPTED));
        server.on("POST", "/api/requests/(\\d+)/reject", new Change(false, Store.REQUEST_SENT, Store.REQUEST_REJECTED));
        server.on("POST", "/api/requests/(\\d+)/cancel", new Change(true, Store.REQUEST_SENT, Store.REQUEST_CANCELED));
        server.on("POST", "/api/requests/(\\d+)/terminate", new Change(null, Store.REQUEST_ACCEPTED, Store.REQUEST_TERMINATED));

        // api_requests_all: every request the member sent or received
        server.on("GET", "/api/requests", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                call.json(list(call.member().id, null, null), Dates.MINUTES);
            }
        });
        // api_requests_in_all / api_requests_out_all: open requests received / sent
        server.on("GET", "/api/requests/in", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                call.json(list(call.member().id, Boolean.FALSE, Boolean.TRUE), Dates.MINUTES);
            }
        });
        server.on("GET", "/api/requests/out", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                call.json(list(call.member().id, Boolean.TRUE, Boolean.TRUE), Dates.MINUTES);
            }
        });
        // api_requests_archive_all: ?offset=&limit=, the closed requests newest first
        server.on("GET", "/api/requests/archive", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                List<J.Obj> all = list(call.member().id, null, Boolean.FALSE);
                int offset = Math.max(0, call.queryInt("offset", 0));
                int limit = call.queryInt("limit", 20);
                List<J.Obj> page = new ArrayList<J.Obj>();
                for (int i = offset; i < all.size() && i < offset + limit; i++) {
                    page.add(all.get(i));
                }
                call.json(page, Dates.MINUTES);
            }
        });
        // api_requests_archive_total_count -> RecordCount
        server.on("GET", "/api/requests/archive/count", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                call.json(J.obj().put("count", list(call.member().id, null, Boolean.FALSE).size()), Dates.MINUTES);
            }
        });
    }

    /** Requests of the member; sent: TRUE = as sender, FALSE = as recipient; open: status 1 or not. */
    private List<J.Obj> list(long me, Boolean sent, Boolean open) {
        List<J.Obj> out = new ArrayList<J.Obj>();
        for (Store.RequestRec q : store.requestsOf(me)) {
            if (sent != null && (q.senderId == me) != sent) {
                continue;
            }
            if (open != null && (q.statusId == Store.REQUEST_SENT) != open) {
                continue;
            }
            out.add(views.request(q, me));
        }
        return out;
    }

    /** One state change: who may make it (sender TRUE, recipient FALSE, either null), from, to. */
    private final class Change implements StubServer.Handler {
        private final Boolean bySender;
        private final int from;
        private final int to;

        Change(Boolean bySender, int from, int to) {
            this.bySender = bySender;
            this.from = from;
            this.to = to;
        }

        @Override
        public void handle(Call call) throws Exception {
            long me = call.member().id;
            Store.RequestRec q = store.request(call.groupLong(1));
            boolean sender = q.senderId == me;
            boolean recipient = q.recipientId == me;
            if ((bySender == null && !sender && !recipient) || (bySender != null && (bySender ? !sender : !recipient))) {
                throw StubServer.forbidden("Not your request to change");
            }
            // the route's owner removes a companion by rejecting the accepted request
            if (q.statusId != from && !(to == Store.REQUEST_REJECTED && q.statusId == Store.REQUEST_ACCEPTED)) {
                throw new StubServer.ApiException(409, "The request is " + Views.statusName(q.statusId).toLowerCase());
            }
            q.statusId = to;
            q.statusDate = new Date();
            if (to == Store.REQUEST_TERMINATED && store.positions.containsKey("r" + q.recipientRouteId)) {
                store.positions.get("r" + q.recipientRouteId).remove(q.senderId);
            }
            call.json(views.requestResponse(q), Dates.MINUTES);
        }
    }
}
