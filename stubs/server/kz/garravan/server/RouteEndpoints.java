// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static kz.garravan.server.Call.Dates;

/**
 * Routes (insert, update, archive, restore, delete, the member's active/inactive/all lists,
 * another member's routes), companions (by route, all, delete), trip search (simple and
 * advanced, with totals, paging and sort) and route tracking (positions in, last positions out).
 */
final class RouteEndpoints {

    /** How far (km) a route's point may lie from a searched point and still match. */
    static final double MATCH_KM = 25;

    private final Store store;
    private final Views views;

    RouteEndpoints(Store store) {
        this.store = store;
        this.views = new Views(store);
    }

    void register(StubServer server) {
        // api_routes_insert: Route (its @Expose fields) -> RouteID {route_id}
        server.on("POST", "/api/routes/insert", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.RouteRec r = new Store.RouteRec();
                r.id = store.newId();
                r.ownerId = call.member().id;
                readRoute(r, call.object());
                store.routes.put(r.id, r);
                call.json(J.obj().put("route_id", r.id), Dates.MINUTES);
            }
        });

        // api_routes_update: /routes/{id}/update with the whole route
        server.on("POST", "/api/routes/(\\d+)/update", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.RouteRec r = ownRoute(call);
                readRoute(r, call.object());
                call.text("updated");
            }
        });

        // api_routes_archive / api_routes_restore: hide from and return to the active list
        server.on("POST", "/api/routes/(\\d+)/archive", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                ownRoute(call).active = false;
                call.text("archived");
            }
        });
        server.on("POST", "/api/routes/(\\d+)/restore", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                ownRoute(call).active = true;
                call.text("restored");
            }
        });

        // api_routes_delete: open requests on the route are cancelled, companions' trips ended
        server.on("DELETE", "/api/routes/(\\d+)", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.RouteRec r = ownRoute(call);
                for (Store.RequestRec q : store.requests.values()) {
                    if (q.recipientRouteId == r.id || (q.senderRouteId != null && q.senderRouteId == r.id)) {
                        if (q.statusId == Store.REQUEST_SENT) {
                            setStatus(q, Store.REQUEST_CANCELED);
                        } else if (q.statusId == Store.REQUEST_ACCEPTED) {
                            setStatus(q, Store.REQUEST_TERMINATED);
                        }
                    }
                }
                store.routes.remove(r.id);
                store.positions.remove("r" + r.id);
                call.empty();
            }
        });

        // api_routes_active / api_routes_inactive / api_routes_all: the member's own routes and
        // those the member travels on as a companion
        server.on("GET", "/api/routes/active", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                call.json(myRoutes(call.member().id, Boolean.TRUE), Dates.MINUTES);
            }
        });
        server.on("GET", "/api/routes/inactive", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                call.json(myRoutes(call.member().id, Boolean.FALSE), Dates.MINUTES);
            }
        });
        server.on("GET", "/api/routes", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                call.json(myRoutes(call.member().id, null), Dates.MINUTES);
            }
        });

        // api_user_routes_all: another member's active routes
        server.on("GET", "/api/users/(\\d+)/routes", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long userId = store.member(call.groupLong(1)).id;
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (Store.RouteRec r : newestFirst(store.routes.values())) {
                    if (r.ownerId == userId && r.active) {
                        list.add(views.route(r, call.member().id));
                    }
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_companions_by_route: Companion[] (the owner first, then accepted companions)
        server.on("GET", "/api/companions/route/(\\d+)", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.RouteRec r = store.route(call.groupLong(1));
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (Long id : store.companionIds(r)) {
                    list.add(views.companion(r, store.member(id), call.member().id));
                }
                call.json(list, Dates.MINUTES);
            }
        });

        // api_companions_all: CompanionExpanded[] -- every member sharing a route with the caller
        server.on("GET", "/api/companions", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                call.json(allCompanions(call.member().id), Dates.MINUTES);
            }
        });

        // api_companions_delete: /companions/{user id} ends every accepted trip the caller and
        // that member share
        server.on("DELETE", "/api/companions/(\\d+)", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                long me = call.member().id;
                long other = call.groupLong(1);
                int ended = 0;
                for (Store.RequestRec q : store.requests.values()) {
                    if (q.statusId == Store.REQUEST_ACCEPTED
                            && ((q.senderId == me && q.recipientId == other) || (q.senderId == other && q.recipientId == me))) {
                        setStatus(q, Store.REQUEST_TERMINATED);
                        ended++;
                    }
                }
                if (ended == 0) {
                    throw StubServer.notFound("Companion " + other);
                }
                call.empty();
            }
        });

        // api_search_simple / api_search_advanced: ?offset=&limit= (+ &token=) -> SearchResult[]
        // api_search_*_total_count -> RecordCount {count}
        for (final String kind : new String[]{"simple", "advanced"}) {
            server.on("POST", "/api/search/" + kind, new StubServer.Handler() {
                @Override
                public void handle(Call call) throws Exception {
                    List<Hit> hits = search(call.object(), kind.equals("advanced"), call.member().id);
                    int offset = Math.max(0, call.queryInt("offset", 0));
                    int limit = call.queryInt("limit", 20);
                    List<J.Obj> page = new ArrayList<J.Obj>();
                    for (int i = offset; i < hits.size() && i < offset + limit; i++) {
                        page.add(searchResult(hits.get(i), call.member().id));
                    }
                    call.json(page, Dates.MINUTES);
                }
            });
            server.on("POST", "/api/search/" + kind + "/count", new StubServer.Handler() {
                @Override
                public void handle(Call call) throws Exception {
                    int count = search(call.object(), kind.equals("advanced"), call.member().id).size();
                    call.json(J.obj().put("count", count), Dates.MINUTES);
                }
            });
        }

        // api_location_insert: TrackingRouteLocation {lat, lng, route_id} -> Result
        server.on("POST", "/api/tracking/routes/send", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                JsonObject body = call.object();
                Store.RouteRec r = store.route(J.lng(body, 0, "route_id"));
                if (!store.companionIds(r).contains(call.member().id)) {
                    throw StubServer.forbidden("Not a companion of route " + r.id);
                }
                store.track("r" + r.id, call.member().id, position(body, "lat"), position(body, "lng"));
                call.json(J.obj().put("success", true), Dates.ISO);
            }
        });

        // api_tracking_last: /tracking/routes/{route id}/last -> Tracking[] of live positions
        server.on("GET", "/api/tracking/routes/(\\d+)/last", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.RouteRec r = store.route(call.groupLong(1));
                List<Long> companions = store.companionIds(r);
                if (!companions.contains(call.member().id)) {
                    throw StubServer.forbidden("Not a companion of route " + r.id);
                }
                List<J.Obj> list = new ArrayList<J.Obj>();
                for (Long id : companions) {
                    if (store.isTracking("r" + r.id, id)) {
                        list.add(views.tracking(store.member(id), store.lastPosition("r" + r.id, id)));
                    }
                }
                call.json(list, Dates.ISO);
            }
        });
    }

    static double position(JsonObject body, String key) {
        Double v = J.dbl(body, key);
        if (v == null) {
            throw StubServer.badRequest(key + " expected");
        }
        return v;
    }

    void setStatus(Store.RequestRec q, int status) {
        q.statusId = status;
        q.statusDate = new Date();
    }

    private Store.RouteRec ownRoute(Call call) {
        Store.RouteRec r = store.route(call.groupLong(1));
        if (r.ownerId != call.member().id) {
            throw StubServer.forbidden("Not your route");
        }
        return r;
    }

    /** Takes the route fields the client sends (Route's @Expose fields). */
    void readRoute(Store.RouteRec r, JsonObject o) {
        r.driver = J.bool(o, false, "is_driver");
        r.periodical = J.bool(o, false, "is_periodical");
        r.startLat = J.dbl(o, "startpointx");
        r.startLng = J.dbl(o, "startpointy");
        r.startName = J.str(o, "startpoint_name");
        r.startMark = J.str(o, "startpoint_mark");
        r.endLat = J.dbl(o, "endpointx");
        r.endLng = J.dbl(o, "endpointy");
        r.endName = J.str(o, "endpoint_name");
        r.endMark = J.str(o, "endpoint_mark");
        r.startDateTime = J.date(o, "start_date_time");
        r.endDateTime = J.date(o, "end_date_time");
        r.weekdays = J.str(o, "week_days");
        r.twoWay = J.bool(o, false, "is_two_way");
        r.startTime = J.str(o, "start_time");
        r.endTime = J.str(o, "end_time");
        r.price = J.dbl(o, "price");
        r.note = J.str(o, "note");
        if (!known(r.startLat, r.startLng, r.startName) || !known(r.endLat, r.endLng, r.endName)) {
            throw StubServer.badRequest("A route needs a start and an end point");
        }
    }

    private static boolean known(Double lat, Double lng, String name) {
        return (lat != null && lng != null && (lat != 0 || lng != 0)) || (name != null && name.trim().length() > 0);
    }

    private List<J.Obj> myRoutes(long me, Boolean active) {
        List<J.Obj> list = new ArrayList<J.Obj>();
        for (Store.RouteRec r : newestFirst(store.routes.values())) {
            boolean mine = r.ownerId == me || store.acceptedRequest(r.id, me) != null;
            if (mine && (active == null || r.active == active)) {
                list.add(views.route(r, me));
            }
        }
        return list;
    }

    static List<Store.RouteRec> newestFirst(java.util.Collection<Store.RouteRec> routes) {
        List<Store.RouteRec> list = new ArrayList<Store.RouteRec>(routes);
        Collections.reverse(list);
        return list;
    }

    private List<J.Obj> allCompanions(long me) {
        List<Long> others = new ArrayList<Long>();
        List<J.Obj> out = new ArrayList<J.Obj>();
        for (Store.RouteRec r : store.routes.values()) {
            List<Long> ids = store.companionIds(r);
            if (ids.contains(me)) {
                for (Long id : ids) {
                    if (id != me && !others.contains(id)) {
                        others.add(id);
                    }
                }
            }
        }
        for (Long id : others) {
            Store.Member m = store.member(id);
            List<J.Obj> routes = new ArrayList<J.Obj>();
            boolean tracking = false;
            for (Store.RouteRec r : store.routes.values()) {
                List<Long> ids = store.companionIds(r);
                if (!ids.contains(me) || !ids.contains(id)) {
                    continue;
                }
                J.Obj c = views.companion(r, m, me);
                routes.add(J.obj()
                        .put("request_id", c.get("request_id"))
                        .put("tracking_status_code", c.get("tracking_status_code"))
                        .put("is_driver", c.get("is_driver"))
                        .put("is_owner", c.get("is_owner"))
                        .put("may_delete", c.get("may_delete"))
                        .put("route", views.route(r, me)));
                tracking |= store.isTracking("r" + r.id, id);
            }
            out.add(J.obj()
                    .put("user_id", m.id)
                    .put("name", m.name)
                    .put("surname", m.surname)
                    .put("photo_1", m.photo1)
                    .put("photo_2", m.photo2)
                    .put("photo_3", m.photo3)
                    .put("gender", m.gender)
                    .put("rating", store.rating(m.id))
                    .put("rating_pos", store.ratingPosition(m.id))
                    .put("is_driver", m.driver)
                    .put("is_passenger", m.passenger)
                    .put("tracking_access", tracking)
                    .put("routes", routes));
        }
        return out;
    }

    // ------------------------------------------------------------------ search

    static final class Hit {
        final Store.RouteRec route;
        final boolean back;
        final double distanceKm;

        Hit(Store.RouteRec route, boolean back, double distanceKm) {
            this.route = route;
            this.back = back;
            this.distanceKm = distanceKm;
        }
    }

    private J.Obj searchResult(Hit hit, long me) {
        Store.RequestRec live = store.liveRequest(hit.route.id, me);
        int state = live == null ? 0 : live.statusId == Store.REQUEST_SENT ? 1 : 2;
        return J.obj()
                .put("owner", views.profile(store.member(hit.route.ownerId)))
                .put("route", views.route(hit.route, me))
                .put("state", state)
                .put("is_back_route", hit.back);
    }

    /**
     * Routes of other members that match a search: active; a driver's or a passenger's as "whom"
     * asks (0 = a driver, 1 = a passenger, as in search_whom_array; other values = anyone);
     * start and end within MATCH_KM of the searched points (or, without coordinates, names that
     * contain each other). A two-way route also matches backwards (is_back_route). The advanced
     * search adds the schedule: periodical routes sharing a weekday, or one date (a one-time
     * route that day or a periodical one on that weekday), and a start time within an hour and
     * a half.
     */
    List<Hit> search(JsonObject s, boolean advanced, long me) {
        int whom = (int) J.lng(s, 0, "whom");
        Double aLat = J.dbl(s, "startpointx");
        Double aLng = J.dbl(s, "startpointy");
        String aName = J.str(s, "startpoint_name");
        Double bLat = J.dbl(s, "endpointx");
        Double bLng = J.dbl(s, "endpointy");
        String bName = J.str(s, "endpoint_name");
        List<Hit> hits = new ArrayList<Hit>();
        for (Store.RouteRec r : store.routes.values()) {
            if (!r.active || r.ownerId == me) {
                continue;
            }
            if ((whom == 0 && !r.driver) || (whom == 1 && r.driver)) {
                continue;
            }
            if (advanced && !scheduleMatches(r, s)) {
                continue;
            }
            Double there = legDistance(aLat, aLng, aName, r.startLat, r.startLng, r.startName);
            Double back = legDistance(bLat, bLng, bName, r.endLat, r.endLng, r.endName);
            if (there != null && back != null) {
                hits.add(new Hit(r, false, there + back));
            } else if (r.twoWay) {
                there = legDistance(aLat, aLng, aName, r.endLat, r.endLng, r.endName);
                back = legDistance(bLat, bLng, bName, r.startLat, r.startLng, r.startName);
                if (there != null && back != null) {
                    hits.add(new Hit(r, true, there + back));
                }
            }
        }
        String sortMode = J.str(s, "sort_mode");
        final boolean byPrice = "price".equalsIgnoreCase(sortMode);
        final boolean reverse = "reverse".equalsIgnoreCase(J.str(s, "sort_direction"));
        Collections.sort(hits, new Comparator<Hit>() {
            @Override
            public int compare(Hit a, Hit b) {
                int c;
                if (byPrice) {
                    c = Double.compare(a.route.price == null ? 0 : a.route.price, b.route.price == null ? 0 : b.route.price);
                } else {
                    c = Double.compare(a.distanceKm, b.distanceKm);
                }
                if (c == 0) {
                    c = Long.compare(b.route.id, a.route.id);
                }
                return reverse ? -c : c;
            }
        });
        return hits;
    }

    /** Distance of a route point from a searched point; null when it does not match. */
    private static Double legDistance(Double sLat, Double sLng, String sName, Double rLat, Double rLng, String rName) {
        boolean searchHasPoint = sLat != null && sLng != null && (sLat != 0 || sLng != 0);
        if (searchHasPoint) {
            if (rLat == null || rLng == null || (rLat == 0 && rLng == 0)) {
                return null;
            }
            double km = km(sLat, sLng, rLat, rLng);
            return km <= MATCH_KM ? km : null;
        }
        if (sName == null || sName.trim().length() == 0) {
            return 0.0;
        }
        if (rName == null) {
            return null;
        }
        String a = sName.trim().toLowerCase();
        String b = rName.trim().toLowerCase();
        return a.contains(b) || b.contains(a) ? 0.0 : null;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private boolean scheduleMatches(Store.RouteRec r, JsonObject s) {
        boolean periodical = J.bool(s, false, "is_period");
        String weekDays = J.str(s, "week_days");
        Date date = J.date(s, "date");
        if (periodical) {
            if (!r.periodical) {
                return false;
            }
            if (weekDays != null && weekDays.trim().length() > 0 && !sharesDay(weekDays, r.weekdays)) {
                return false;
            }
        } else if (date != null) {
            Calendar wanted = Calendar.getInstance();
            wanted.setTime(date);
            if (r.periodical) {
                // days_of_week: 1 = Monday ... 7 = Sunday
                int day = (wanted.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
                if (r.weekdays == null || !r.weekdays.contains(String.valueOf(day))) {
                    return false;
                }
            } else {
                if (r.startDateTime == null) {
                    return false;
                }
                Calendar start = Calendar.getInstance();
                start.setTime(r.startDateTime);
                if (start.get(Calendar.YEAR) != wanted.get(Calendar.YEAR)
                        || start.get(Calendar.DAY_OF_YEAR) != wanted.get(Calendar.DAY_OF_YEAR)) {
                    return false;
                }
            }
        }
        String time = J.str(s, "time");
        Integer wantedMinutes = minutes(time);
        if (wantedMinutes != null) {
            Integer routeMinutes = minutes(r.startTime);
            if (routeMinutes == null && r.startDateTime != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(r.startDateTime);
                routeMinutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            }
            if (routeMinutes == null || Math.abs(routeMinutes - wantedMinutes) > 90) {
                return false;
            }
        }
        return true;
    }

    private static boolean sharesDay(String a, String b) {
        if (b == null) {
            return false;
        }
        for (char c : a.toCharArray()) {
            if (Character.isDigit(c) && b.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Minutes after midnight of "HH:mm" (also the time part of a longer text), or null. */
    static Integer minutes(String time) {
        if (time == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(time);
        if (!m.find()) {
            return null;
        }
        return Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
    }
}
