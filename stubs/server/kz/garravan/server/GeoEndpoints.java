// Part of the stand-in for the app's backend (see StubServer): the real backend cannot be had here.
package kz.garravan.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static kz.garravan.server.Call.Dates;

/**
 * The geocoder (yandex_geocode_url) and the static map (google_maps_static_url).
 *
 * Geocoder: ?format=json&results=N&geocode=Q. Q = "longitude,latitude" asks for the places
 * nearest that point; any other Q asks for the places whose name contains it. The places are the
 * reference list plus the points members saved in routes and events. The answer has the shape
 * util.GeoHelper parses: response.GeoObjectCollection.featureMember[].GeoObject {name,
 * description, Point.pos "longitude latitude"}.
 *
 * Static map: ?size=WxH&scale=S&... answers with a plain placeholder PNG of that size.
 */
final class GeoEndpoints {

    private static final Pattern POINT = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*[, ]\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

    private final Store store;

    GeoEndpoints(Store store) {
        this.store = store;
    }

    void register(StubServer server) {
        server.open("GET", "/geocode", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                String q = call.query("geocode");
                int results = Math.max(1, call.queryInt("results", 10));
                List<ReferenceData.Place> found = q == null ? new ArrayList<ReferenceData.Place>() : lookup(q.trim());
                List<J.Obj> members = new ArrayList<J.Obj>();
                for (int i = 0; i < found.size() && i < results; i++) {
                    ReferenceData.Place p = found.get(i);
                    J.Obj geo = J.obj().put("name", p.name);
                    if (p.description != null) {
                        geo.put("description", p.description);
                    }
                    // Each GeoObject here carries only a name, an optional description and
                    // Point.pos, while Yandex's geocoder also sends fields such as
                    // metaDataProperty.GeocoderMetaData and boundedBy for every object.
                    geo.put("Point", J.obj().put("pos", p.lng + " " + p.lat));
                    members.add(J.obj().put("GeoObject", geo));
                }
                J.Obj collection = J.obj()
                        .put("metaDataProperty", J.obj().put("GeocoderResponseMetaData",
                                J.obj().put("request", q).put("results", String.valueOf(results))
                                        .put("found", String.valueOf(found.size()))))
                        .put("featureMember", members);
                call.json(J.obj().put("response", J.obj().put("GeoObjectCollection", collection)), Dates.MINUTES);
            }
        });

        server.open("GET", "/staticmap", new StubServer.Handler() {
            @Override
            public void handle(Call call) throws Exception {
                int width = 320;
                int height = 240;
                String size = call.query("size");
                if (size != null && size.matches("\\d+x\\d+")) {
                    width = Integer.parseInt(size.substring(0, size.indexOf('x')));
                    height = Integer.parseInt(size.substring(size.indexOf('x') + 1));
                }
                int scale = Math.max(1, Math.min(4, call.queryInt("scale", 1)));
                // Only size and scale are read; center, zoom, markers and paths are ignored, so
                // the answer is one flat colour, whereas Google's Static Maps API draws the
                // requested map with its markers and paths.
                call.bytes("image/png", Images.solidPng(width * scale, height * scale, 0xE4E1D8));
            }
        });
    }

    /** All known places: the reference list, then the members' route and event points. */
    private List<ReferenceData.Place> places() {
        List<ReferenceData.Place> all = new ArrayList<ReferenceData.Place>(store.ref.places);
        for (Store.RouteRec r : store.routes.values()) {
            add(all, r.startName, r.startLat, r.startLng);
            add(all, r.endName, r.endLat, r.endLng);
        }
        for (Store.EventRec e : store.events.values()) {
            add(all, e.pointName, e.lat, e.lng);
        }
        return all;
    }

    private static void add(List<ReferenceData.Place> all, String name, Double lat, Double lng) {
        if (name == null || name.trim().length() == 0 || lat == null || lng == null || (lat == 0 && lng == 0)) {
            return;
        }
        for (ReferenceData.Place p : all) {
            if (p.name.equalsIgnoreCase(name.trim())) {
                return;
            }
        }
        all.add(new ReferenceData.Place(name.trim(), null, null, lat, lng));
    }

    private List<ReferenceData.Place> lookup(String q) {
        final List<ReferenceData.Place> all = places();
        Matcher m = POINT.matcher(q);
        if (m.matches()) {
            // A coordinate query ranks every known place by distance, whereas Yandex reverse
            // geocoding names the objects found at that point from its own map data.
            final double lng = Double.parseDouble(m.group(1));
            final double lat = Double.parseDouble(m.group(2));
            Collections.sort(all, new Comparator<ReferenceData.Place>() {
                @Override
                public int compare(ReferenceData.Place a, ReferenceData.Place b) {
                    return Double.compare(RouteEndpoints.km(lat, lng, a.lat, a.lng), RouteEndpoints.km(lat, lng, b.lat, b.lng));
                }
            });
            return all;
        }
        String needle = q.toLowerCase();
        List<ReferenceData.Place> starts = new ArrayList<ReferenceData.Place>();
        List<ReferenceData.Place> contains = new ArrayList<ReferenceData.Place>();
        for (ReferenceData.Place p : all) {
            String name = p.name.toLowerCase();
            String bare = name.replaceFirst("^(город|улица|проспект) ", "");
            String alias = p.alias == null ? "" : p.alias.toLowerCase();
            if (needle.length() == 0) {
                continue;
            }
            if (bare.startsWith(needle) || name.startsWith(needle) || alias.startsWith(needle)) {
                starts.add(p);
            } else if (name.contains(needle) || alias.contains(needle)
                    || (p.description != null && (p.name + ", " + p.description).toLowerCase().contains(needle))) {
                contains.add(p);
            }
        }
        starts.addAll(contains);
        return starts;
    }
}
