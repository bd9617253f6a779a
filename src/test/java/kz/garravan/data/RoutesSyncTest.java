package kz.garravan.data;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import kz.garravan.domain.model.Route;
import kz.garravan.provider.RouteContract;
import kz.garravan.service.SyncRestService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RoutesSyncTest extends DataCase {

    static Route route(String from, double fx, double fy, String to, double tx, double ty) {
        Route r = new Route();
        r.setStartpointName(from);
        r.setStartpointx(fx);
        r.setStartpointy(fy);
        r.setEndpointName(to);
        r.setEndpointx(tx);
        r.setEndpointy(ty);
        r.setDriver(true);
        r.setReward(1500);
        r.setStartDateTime(new Date(System.currentTimeMillis() + 86400000L));
        r.setEndDateTime(new Date(System.currentTimeMillis() + 90000000L));
        r.setWeekDays("");
        r.setNote("two seats");
        return r;
    }

    /** Save, modify, hide, list, restore, remove: the server and the provider follow each step. */
    @Test
    public void routeLifecycle() {
        long ann = member("ann@example.com", "Ann");
        assertEquals(0, run(SyncRestService.saveRouteIntent(app, reply, "save", route("Almaty", 76.9, 43.2, "Astana", 71.4, 51.1))));
        List<ContentValues> mine = rows(RouteContract.buildUserUri("" + ann));
        assertEquals(1, mine.size());
        long routeId = mine.get(0).getAsLong("route_id");
        assertEquals("Almaty", mine.get(0).getAsString("start_point_name"));
        assertEquals(1, rows(uri("companions/route/" + routeId), "is_owner=1").size());

        Route changed = route("Almaty", 76.9, 43.2, "Astana", 71.4, 51.1);
        changed.setRouteId(routeId);
        changed.setNote("one seat left");
        assertEquals(0, run(SyncRestService.modifyRouteIntent(app, reply, "modify", changed)));
        assertEquals("one seat left", rows(RouteContract.buildRouteUri("" + routeId)).get(0).getAsString("note"));

        assertEquals(0, run(SyncRestService.hideRouteIntent(app, reply, "hide", routeId)));
        assertEquals(0, run(SyncRestService.loadRoutesIntent(app, reply, "load", false)));
        assertEquals(1, rows(RouteContract.buildUserRouteUri("" + ann, false)).size());
        assertEquals(0, rows(RouteContract.buildUserRouteUri("" + ann, true)).size());
        assertEquals(0, run(SyncRestService.restoreRouteIntent(app, reply, "restore", routeId)));
        assertEquals(0, run(SyncRestService.loadRoutesIntent(app, reply, "load", true)));
        assertEquals(1, rows(RouteContract.buildUserRouteUri("" + ann, true)).size());

        assertEquals(0, run(SyncRestService.removeRouteIntent(app, reply, "remove", routeId)));
        assertTrue(rows(RouteContract.buildRouteUri("" + routeId)).isEmpty());
        assertEquals(0, run(SyncRestService.loadRoutesIntent(app, reply, "load", true)));
        assertTrue(rows(RouteContract.buildUserRouteUri("" + ann, true)).isEmpty());
    }

    /** Another member's routes land under that member's uri. */
    @Test
    public void otherMembersRoutes() {
        long ann = member("ann@example.com", "Ann");
        run(SyncRestService.saveRouteIntent(app, reply, "save", route("Almaty", 76.9, 43.2, "Astana", 71.4, 51.1)));
        member("bob@example.com", "Bob");
        assertEquals(0, run(SyncRestService.loadUserRoutesIntent(app, reply, "load", ann)));
        List<ContentValues> hers = rows(RouteContract.buildUserUri("" + ann));
        assertEquals(1, hers.size());
        assertEquals("Astana", hers.get(0).getAsString("end_point_name"));
    }
}
