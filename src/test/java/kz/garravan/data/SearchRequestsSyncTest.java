package kz.garravan.data;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import kz.garravan.domain.model.SearchAdvanced;
import kz.garravan.domain.model.SearchSimple;
import kz.garravan.provider.RequestsContract;
import kz.garravan.provider.RouteContract;
import kz.garravan.service.SyncRestService;
import kz.garravan.support.Members;

import static kz.garravan.data.RoutesSyncTest.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchRequestsSyncTest extends DataCase {

    private static SearchSimple almatyAstana() {
        return new SearchSimple(1, 0, 76.9, 43.2, 71.4, 51.1, "Almaty", "Astana",
                SearchSimple.SORT_MODE_PRICE, SearchSimple.SORT_DIRECTION_DIRECT);
    }

    /** Ann offers three trips; Bob pages through them (offset and count as the results screen sends them). */
    @Test
    public void searchPagesResultsAndKeepsHistory() {
        member("ann@example.com", "Ann");
        for (int price : new int[]{3000, 1000, 2000}) {
            kz.garravan.domain.model.Route r = route("Almaty", 76.9, 43.2, "Astana", 71.4, 51.1);
            r.setReward(price);
            run(SyncRestService.saveRouteIntent(app, reply, "save", r));
        }
        member("bob@example.com", "Bob");
        assertEquals(0, run(SyncRestService.searchSimpleIntent(app, reply, "search", almatyAstana(), 2, 0)));
        assertEquals(2, reply.data.getInt("count"));
        assertEquals(3, reply.data.getInt("total_count"));
        assertEquals(0, run(SyncRestService.searchSimpleIntent(app, reply, "more", almatyAstana(), 2, 2)));
        assertEquals(1, reply.data.getInt("count"));
        List<ContentValues> results = rows(uri("search/results"));
        assertEquals(3, results.size());
        assertEquals(1, rows(uri("search/hist")).size());
        assertEquals(1, rows(RouteContract.routesUri, "price=?", "1000").size());

        SearchAdvanced byDate = new SearchAdvanced(almatyAstana());
        byDate.setDate(new Date(System.currentTimeMillis() + 86400000L));
        assertEquals(0, run(SyncRestService.searchAdvancedIntent(app, reply, "adv", byDate, 2, 2)));
        assertEquals(1, reply.data.getInt("count"));
        byDate.setDate(new Date(System.currentTimeMillis() + 5 * 86400000L));
        assertEquals(0, run(SyncRestService.searchAdvancedIntent(app, reply, "adv", byDate, 2, 0)));
        assertEquals(0, reply.data.getInt("total_count"));
    }

    /** Bob asks to join Ann's trip from a search result; Ann accepts; both see it as the code stores it. */
    @Test
    public void requestAcceptedMakesCompanions() {
        long ann = member("ann@example.com", "Ann");
        run(SyncRestService.saveRouteIntent(app, reply, "save", route("Almaty", 76.9, 43.2, "Astana", 71.4, 51.1)));
        long routeId = first(RouteContract.buildUserUri("" + ann), "route_id");
        long bob = member("bob@example.com", "Bob");
        run(SyncRestService.searchSimpleIntent(app, reply, "search", almatyAstana(), 10, 0));
        long resultId = first(uri("search/results"), "_id");

        assertEquals(0, run(SyncRestService.requestPostIntent(app, reply, "post", resultId, 0, "take me")));
        assertEquals(1, rows(uri("search/results"), "state=1").size());
        long requestId = first(RequestsContract.CONTENT_URI, "request_id");
        assertEquals(requestId, (long) rows(RouteContract.buildRouteUri("" + routeId)).get(0).getAsLong("member_request_id"));
        assertEquals(0, run(SyncRestService.requestsOutLoadIntent(app, reply, "out")));
        assertEquals(1, rows(RequestsContract.outgoingRequestsUri()).size());

        Members.account("ann@example.com");
        assertEquals(0, run(SyncRestService.requestsInLoadIntent(app, reply, "in")));
        assertEquals(1, rows(RequestsContract.incomingRequestsUri()).size());
        assertEquals("take me", text(RequestsContract.incomingRequestsUri(), "note"));
        assertEquals(0, run(SyncRestService.requestAcceptIntent(app, reply, "accept", requestId)));
        assertTrue(rows(RequestsContract.incomingRequestsUri()).isEmpty());

        assertEquals(0, run(SyncRestService.loadCompanionsIntent(app, reply, "companions")));
        assertEquals(1, rows(uri("companions/my"), "companion_user_id=?", "" + bob).size());
        assertEquals(0, run(SyncRestService.loadRoutesCompanionsIntent(app, reply, "route", routeId)));
        assertEquals(2, rows(uri("companions/route/" + routeId)).size());

        assertEquals(0, run(SyncRestService.requestsArchiveIntent(app, reply, "archive", 10, 0)));
        assertEquals(1, reply.data.getInt("total_count"));
        assertEquals(1, rows(RequestsContract.archivedRequestsUri()).size());

        assertEquals(0, run(SyncRestService.requestTerminateIntent(app, reply, "end", requestId, routeId)));
        assertEquals(5, (int) rows(RequestsContract.requestUri(requestId)).get(0).getAsInteger("status_id"));
    }

    /** Rejected and cancelled requests get the state the server answers. */
    @Test
    public void rejectAndCancel() {
        long ann = member("ann@example.com", "Ann");
        run(SyncRestService.saveRouteIntent(app, reply, "save", route("Almaty", 76.9, 43.2, "Astana", 71.4, 51.1)));
        long routeId = first(RouteContract.buildUserUri("" + ann), "route_id");
        member("bob@example.com", "Bob");
        assertEquals(0, run(SyncRestService.requestPostRouteIntent(app, reply, "post", routeId, ann, 0, "first")));
        long first = first(RequestsContract.CONTENT_URI, "request_id");
        assertEquals(0, run(SyncRestService.requestCancelIntent(app, reply, "cancel", first)));
        assertEquals(3, (int) rows(RequestsContract.requestUri(first)).get(0).getAsInteger("status_id"));
        assertEquals(0, (int) rows(RouteContract.buildRouteUri("" + routeId)).get(0).getAsInteger("member_request_id"));

        run(SyncRestService.requestPostRouteIntent(app, reply, "post", routeId, ann, 0, "second"));
        Members.account("ann@example.com");
        run(SyncRestService.requestsInLoadIntent(app, reply, "in"));
        long second = first(RequestsContract.incomingRequestsUri(), "request_id");
        assertEquals(0, run(SyncRestService.requestRejectIntent(app, reply, "reject", second)));
        assertEquals(4, (int) rows(RequestsContract.requestUri(second)).get(0).getAsInteger("status_id"));
    }
}
