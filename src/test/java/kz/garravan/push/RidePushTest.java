/*
 * Robolectric tests of ride pushes. Setup signs Ann in, keeps a request client with her token and
 * has her offer a route; Bob then signs in and asks to join with a message. annGetsTheRequest
 * switches back to Ann, reads the incoming request from the server and delivers it whole as a
 * REQUESTS_NEW push. Tests check the stored request and route, the notification's accept and
 * reject actions on both server and device, a state-change push on Bob's side, and a
 * recommended-route push that opens the route detail.
 */
package kz.garravan.push;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.os.ResultReceiver;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

import kz.garravan.R;
import kz.garravan.domain.model.RequestResponse;
import kz.garravan.domain.remote.RequestClient;
import kz.garravan.host.Host;
import kz.garravan.service.SyncRestService;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.RouteDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Ride pushes: a new request (notified, with accept and reject), a request's state change, a recommended route. */
@RunWith(RobolectricTestRunner.class)
public class RidePushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private long ann;
    private long bob;
    private long routeId;
    private long requestId;
    /** Ann's own client (it keeps her token), for her answers while Bob is signed in. */
    private RequestClient annsRequests;

    /** Ann offers a ride; Bob asks to join it. */
    @Before
    public void members() throws Exception {
        Members.freshServer();
        Members.register("ann@example.com", "Ann");
        Members.register("bob@example.com", "Bob");
        ann = Members.account("ann@example.com");
        // Made while Ann is signed in, so it answers as Ann even after Bob signs in.
        annsRequests = new RequestClient(app);
        // offer returns the id of Ann's new route.
        routeId = Members.offer(2000);
        bob = Members.account("bob@example.com");
        // Bob is signed in by now, so the request is his; ask returns its id.
        requestId = Members.ask(routeId, "Room for a bag?");
    }

    /** Ann's device, signed in, receives the push of Bob's request; returns its notification. */
    private Notification annGetsTheRequest() throws Exception {
        Members.switchTo("ann@example.com");
        // The push carries the whole request JSON in its request extra, as the server lists it for
        // Ann.
        JsonObject request = Members.server("/requests/in").get(0).getAsJsonObject();
        Pushes.deliver("REQUESTS_NEW", "request", request.toString());
        // The sender's photo loads in the background before the notification shows.
        Host.waitFor(() -> !Pushes.notifications().isEmpty());
        return Pushes.notifications().get(0);
    }

    @Test
    public void newRequestIsStoredAndNotifiedAndAcceptedFromTheNotification() throws Exception {
        Notification n = annGetsTheRequest();

        ContentValues stored = Members.rows("requests", "request_id=?", "" + requestId).get(0);
        assertEquals("Sent", stored.getAsString("status_name"));
        assertEquals("Bob", stored.getAsString("name"));
        // The stored request points at Ann's route, and that route must be stored as well.
        assertEquals(routeId, (long) stored.getAsLong("recipient_route_id"));
        assertEquals(1, Members.rows("routes", "route_id=?", "" + routeId).size());
        assertEquals("Bob", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Room for a bag?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The expanded text includes the route's start point.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("Almaty"));

        // The first action accepts: the server's status_id becomes 2, the stored status reads
        // Accepted, Bob is stored as her companion and the notification is gone.
        Pushes.tap(n.actions[0].actionIntent);

        assertEquals(2, Members.server("/requests").get(0).getAsJsonObject().get("status_id").getAsInt());
        assertEquals("Accepted", Members.rows("requests", "request_id=?", "" + requestId).get(0).getAsString("status_name"));
        assertEquals(1, Members.rows("companions", "is_my_companion=1 AND companion_user_id=?", "" + bob).size());
        assertTrue(Pushes.notifications().isEmpty());
    }

    @Test
    public void requestRejectedFromTheNotification() throws Exception {
        Notification n = annGetsTheRequest();

        Pushes.tap(n.actions[1].actionIntent);

        // The reject action leaves status_id 4 on the server and Rejected on the device.
        assertEquals(4, Members.server("/requests").get(0).getAsJsonObject().get("status_id").getAsInt());
        assertEquals("Rejected", Members.rows("requests", "request_id=?", "" + requestId).get(0).getAsString("status_name"));
        assertTrue(Pushes.notifications().isEmpty());
    }

    @Test
    public void stateChangePushUpdatesTheSendersRequest() throws Exception {
        // Bob is signed in; loading his outgoing requests first puts the request in the local
        // table, so the push below has a row to update.
        Members.launch();
        app.startService(SyncRestService.requestsOutLoadIntent(app, new ResultReceiver(null), "load"));
        Host.settle();
        // Ann accepts through her own client while Bob stays signed in on the device.
        RequestResponse accepted = annsRequests.acceptRequest(requestId);

        // The push carries the new status id, name and date, the date formatted to minutes.
        Pushes.deliver("REQUESTS_STATE_CHANGED", "request_id", "" + requestId, "status_id", "2",
                "status_name", accepted.getStatusName(),
                "status_date", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(accepted.getStatusDate()));

        ContentValues stored = Members.rows("requests", "request_id=?", "" + requestId).get(0);
        assertEquals(2, (int) stored.getAsInteger("status_id"));
        assertEquals("Accepted", stored.getAsString("status_name"));
        // The stored status date must equal the server's status date in ms.
        assertEquals(accepted.getStatusDate().getTime(), (long) stored.getAsLong("status_date"));
    }

    @Test
    public void recommendedRouteIsStoredAndNotifiedAndOpensItsDetail() throws Exception {
        // The route is read as Bob's device sees Ann's routes on the server, and its whole JSON
        // goes into the push's route extra.
        Members.launch();
        JsonObject route = Members.server("/users/" + ann + "/routes").get(0).getAsJsonObject();

        Pushes.deliver("ROUTES_RECOMMENDED_NEW", "route", route.toString());

        assertEquals("Astana", Members.rows("routes", "route_id=?", "" + routeId).get(0).getAsString("end_point_name"));
        Notification n = Pushes.notifications().get(0);
        assertEquals(app.getString(R.string.route_new_notifiication_title), n.extras.getString(Notification.EXTRA_TITLE));
        // The text joins the start and end point names with ">".
        assertEquals("Almaty>Astana", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open the route detail with the route's id in the route_id
        // extra.
        Pushes.tap(n.contentIntent);
        assertTrue(Host.top() instanceof RouteDetailActivity);
        assertEquals(routeId, Host.top().getIntent().getLongExtra("route_id", 0));
    }
}
