package kz.garravan.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import kz.garravan.domain.loader.AccountLoader;
import kz.garravan.domain.loader.AuthTokenLoader;
import kz.garravan.domain.loader.CounterLoader;
import kz.garravan.domain.loader.ServerResultLoader;
import kz.garravan.domain.loader.StringActionLoader;
import kz.garravan.domain.loader.StringPairLoader;
import kz.garravan.domain.loader.TokenStringLoader;
import kz.garravan.domain.loader.TrackingRouteLoader;
import kz.garravan.domain.model.Account;
import kz.garravan.domain.model.Brand;
import kz.garravan.domain.model.Counter;
import kz.garravan.domain.model.Location;
import kz.garravan.domain.model.Model;
import kz.garravan.domain.model.Tracking;
import kz.garravan.domain.model.TrackingRouteLocation;
import kz.garravan.domain.remote.PushClient;
import kz.garravan.domain.remote.TrackingApi;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.provider.RequestsContract;
import kz.garravan.provider.RouteContract;
import kz.garravan.server.StoreLook;
import kz.garravan.service.SyncRestService;
import kz.garravan.support.Members;

import static kz.garravan.data.RoutesSyncTest.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The client calls with no SyncRestService action (accounts, dictionaries, counters, push, tracking) and the reply codes for errors. */
@RunWith(RobolectricTestRunner.class)
public class ClientsSyncTest extends DataCase {

    /** E-mail check, registration, sign-in, password change and recovery, social sign-in. */
    @Test
    public void accounts() {
        String email = "ann@example.com";
        assertTrue(new ServerResultLoader(app, email).loadResult().getSuccess());
        Account account = new Account();
        account.setEmail(email);
        account.setUsername("Ann");
        account.setPassword(Members.PASSWORD);
        account.setConfirm(Members.PASSWORD);
        assertTrue(new AccountLoader(app, account).loadAccount().getSuccess());
        assertFalse(new ServerResultLoader(app, email).loadResult().getSuccess());
        assertFalse(new AccountLoader(app, account).loadAccount().getSuccess());

        String token = TokenStringLoader.fetchToken(app, email, Members.PASSWORD);
        assertNotNull(token);
        String changed = new AuthTokenLoader(app, email, Members.PASSWORD, "changed1").loadToken().getToken();
        assertNotEquals(token, changed);
        assertNull(new TokenStringLoader(app, email, Members.PASSWORD).loadToken());
        assertNotNull(TokenStringLoader.fetchToken(app, email, "changed1"));
        assertTrue(new StringActionLoader(app, email).loadData());
        assertNull(new TokenStringLoader(app, email, "changed1").loadToken());

        String vk = new StringPairLoader(app, "vk", "vk-42").loadToken();
        assertNotNull(vk);
        assertEquals("vk", StoreLook.socialName(new UserDataClient(app).getProfileByIdentifier(vk).getUserId()));
    }

    /** Car brands with their models, regions with their cities. */
    @Test
    public void dictionaries() {
        member("ann@example.com", "Ann");
        UserDataClient client = new UserDataClient(app);
        List<Brand> brands = client.getBrands();
        assertFalse(brands.isEmpty());
        List<Model> models = client.getModels(brands.get(0).getBrandId());
        assertFalse(models.isEmpty());
        List<Location> regions = client.getRegions(0);
        assertFalse(regions.isEmpty());
        assertFalse(client.getRegions(regions.get(0).getRegionId()).isEmpty());
    }

    /** Unread messages and open requests are counted; push registration comes and goes. */
    @Test
    public void countersAndPush() {
        long ann = member("ann@example.com", "Ann");
        run(SyncRestService.saveRouteIntent(app, reply, "save", route("Almaty", 76.9, 43.2, "Astana", 71.4, 51.1)));
        long routeId = first(RouteContract.buildUserUri("" + ann), "route_id");
        member("bob@example.com", "Bob");
        run(SyncRestService.requestPostRouteIntent(app, reply, "post", routeId, ann, 0, "hi"));
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("user_id", ann);
        v.put("message_text", "hello");
        v.put("is_delivered", 0);
        app.getContentResolver().insert(kz.garravan.provider.MessagesContract.CONTENT_URI, v);
        run(SyncRestService.messageQueueIntent(app, reply, "send", ann));

        Members.account("ann@example.com");
        Counter counter = new CounterLoader(app).loadCounter();
        assertEquals(1, counter.messages);
        assertEquals(1, counter.requests);

        assertTrue(new PushClient(app).registerPush("reg-1", "15", "Robolectric"));
        assertEquals(java.util.Collections.singletonList("reg-1"), StoreLook.pushes(ann));
        new PushClient(app).unregisterPush("reg-1");
        assertTrue(StoreLook.pushes(ann).isEmpty());
    }

    /** A companion's position sent on a route is what the route's owner sees. */
    @Test
    public void tracking() {
        long ann = member("ann@example.com", "Ann");
        run(SyncRestService.saveRouteIntent(app, reply, "save", route("Almaty", 76.9, 43.2, "Astana", 71.4, 51.1)));
        long routeId = first(RouteContract.buildUserUri("" + ann), "route_id");
        long bob = member("bob@example.com", "Bob");
        run(SyncRestService.requestPostRouteIntent(app, reply, "post", routeId, ann, 0, "hi"));
        Members.account("ann@example.com");
        run(SyncRestService.requestsInLoadIntent(app, reply, "in"));
        run(SyncRestService.requestAcceptIntent(app, reply, "accept", first(RequestsContract.incomingRequestsUri(), "request_id")));

        Members.account("bob@example.com");
        assertTrue(new TrackingApi(app).insertTrackingLocation(new TrackingRouteLocation(routeId, 44.5, 77.1)));
        Members.account("ann@example.com");
        List<Tracking> seen = new TrackingRouteLoader(app, routeId).loadTrackingRoute();
        assertEquals(1, seen.size());
        assertEquals(bob, seen.get(0).getUserId());
        assertEquals(44.5, seen.get(0).getLat(), 1e-6);
    }

    /** A refused token replies 2 (plain actions and the event sync alike); another HTTP error replies 1. */
    @Test
    public void errorCodes() {
        member("ann@example.com", "Ann");
        assertEquals(1, run(SyncRestService.hideRouteIntent(app, reply, "hide", 999)));
        new AuthTokenLoader(app, "ann@example.com", Members.PASSWORD, "changed1").loadToken();
        assertEquals(2, run(SyncRestService.loadRoutesIntent(app, reply, "load", true)));
        assertEquals(2, run(SyncRestService.eventsLoadIntent(app, reply, "events")));
        assertEquals(2, run(SyncRestService.requestsArchiveIntent(app, reply, "archive", 10, 0)));
    }
}
