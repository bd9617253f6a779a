/*
 * Checks starting and stopping route tracking, with the network, the GPS provider and location
 * fixes all simulated through Robolectric shadows. A start from a route card is refused without a
 * network. With GPS off, it sends the member to location settings. Otherwise it opens the route's
 * detail screen with the tracking service running. Positions are fed in by moveTo and read from
 * the server through RouteLook.position as latitude and longitude joined by a comma.
 */
package kz.garravan.routes;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kz.garravan.R;
import kz.garravan.host.Host;
import kz.garravan.server.RouteLook;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.ProfileUserActivity;
import kz.garravan.ui.activity.RouteDetailActivity;
import kz.garravan.ui.fragment.ActiveRoutesFragment;
import kz.garravan.ui.fragment.RouteMapFragment;
import kz.garravan.util.TrackingController;

import static kz.garravan.support.Members.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tracking a route: the start rules, start and stop, positions sent, co-travellers followed. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private static final String BOB = "bob@example.com";

    /**
     * Each test starts with Ann signed in, one driver route of hers on the list, and location
     * permission granted.
     */
    @Before
    public void ownerWithRoute() throws Exception {
        Members.freshServer();
        Members.signUpAndIn("ann@example.com", "Ann");
        Members.drawerItem(2);
        RouteSteps.createRoute("Алм", "Талг", true);
        // the member lets the app use the location
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void startNeedsANetworkAndGpsThenPositionsAreSentUntilStopped() {
        RecyclerView active = Members.list(ActiveRoutesFragment.class);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the no-network case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the start button gives the connection toast and no service is
        // started.
        shadowOf(cm).setActiveNetworkInfo(null);
        RouteSteps.card(active, 0).findViewById(R.id.start_button).performClick();
        assertEquals(app().getString(R.string.tracking_connection_error), ShadowToast.getTextOfLatestToast());
        assertFalse(TrackingController.isTrackingServiceRunning(app()));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Network back but the GPS provider off: the start launches the location-source settings
        // intent and a toast, and tracking still does not start.
        gps(false);
        RouteSteps.card(active, 0).findViewById(R.id.start_button).performClick();
        Host.settle();
        // The intent checked is the one Members.lastOutside returns; its action must be the
        // location-source settings one.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Members.lastOutside().getAction());
        assertEquals(app().getString(R.string.tracking_prepare_gps_settings), ShadowToast.getTextOfLatestToast());
        assertFalse(TrackingController.isTrackingServiceRunning(app()));

        gps(true);
        // With both the network and GPS available, the start goes through to the detail screen and
        // the service runs.
        RouteSteps.card(active, 0).findViewById(R.id.start_button).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof RouteDetailActivity);
        assertTrue(TrackingController.isTrackingServiceRunning(app()));
        moveTo(43.25, 76.95);
        // The fix reaches the server later; the position string prints the doubles as Java does,
        // so 43.25,76.95 is matched as text.
        Host.waitFor(() -> "43.25,76.95".equals(RouteLook.position("Алматы", "ann@example.com")));

        Members.click(R.id.fab_tracking_stop);
        assertFalse(TrackingController.isTrackingServiceRunning(app()));
        // Stopping also clears the started route id in default preferences. It is read back with
        // -1 as the value for absent.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app()).getLong("started_route_id", -1));
        // A fix after stopping must not reach the server, so the stored position stays at the last
        // one sent.
        moveTo(43.3, 77.0);
        Host.settle();
        assertEquals("43.25,76.95", RouteLook.position("Алматы", "ann@example.com"));
    }

    @Test
    public void companionsSeeAndFollowEachOtherOnTheMap() throws Exception {
        Members.register(BOB, "Bob");
        Members.switchTo(BOB);
        Members.drawerItem(2);
        RouteSteps.createRoute("Алм", "Талг", false);
        // Bob joins Ann's route as in RouteDetailTest, which ends with Ann signed in after she
        // accepts.
        RouteSteps.openRouteOfTheFirstMatch();
        Members.click(R.id.action);
        Members.confirm();
        RouteSteps.ownerAccepts("ann@example.com");

        // Ann tracks her route for a while
        gps(true);
        // Ann's list opens on her own route at position 0.
        Members.drawerItem(2);
        RouteSteps.card(Members.list(ActiveRoutesFragment.class), 0).findViewById(R.id.start_button).performClick();
        Host.settle();
        moveTo(43.25, 76.95);
        Host.waitFor(() -> "43.25,76.95".equals(RouteLook.position("Алматы", "ann@example.com")));
        // Ann stops tracking before the switch, and her last position stays on the server.
        Members.click(R.id.fab_tracking_stop);

        // Bob starts on the same route from his list and finds Ann on the map
        Members.switchTo(BOB);
        Members.drawerItem(2);
        RecyclerView active = Members.list(ActiveRoutesFragment.class);
        // Bob's list needs a refresh to show Ann's route, which lands at position 1 behind his
        // newer one.
        RouteSteps.pullDown(active);
        Host.waitFor(() -> active.getAdapter().getItemCount() == 2);
        RouteSteps.card(active, 1).findViewById(R.id.start_button).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof RouteDetailActivity);
        moveTo(43.24, 76.90);
        // 76.90 comes back as 76.9 because the double is printed in its shortest form.
        Host.waitFor(() -> "43.24,76.9".equals(RouteLook.position("Алматы", BOB)));
        RecyclerView travellers = (RecyclerView) Members.view(R.id.list);
        // The co-traveller list fills from the server, so the test waits for Ann's row.
        Host.waitFor(() -> rowOf(travellers, "Ann") != null);
        // The my-location button is tapped first, then Ann's row; the camera must end on Ann's
        // last sent position, not on Bob's.
        Members.click(R.id.fab_my_location);
        rowOf(travellers, "Ann").performClick();
        Host.settle();
        GoogleMap map = ((RouteMapFragment) Members.page(RouteMapFragment.class)).getMap();
        // Camera coordinates are doubles, so they are compared within 1e-6.
        assertEquals(43.25, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(76.95, map.getCameraPosition().target.longitude, 1e-6);
        // Ann's marker, followed, shows its info window; a tap on it opens her profile
        RouteSteps.tapMap();
        assertTrue(Host.top() instanceof ProfileUserActivity);
        // Going back to the detail screen is needed before tracking can be stopped from its
        // button.
        Host.back();
        Members.click(R.id.fab_tracking_stop);
        assertFalse(TrackingController.isTrackingServiceRunning(app()));
    }

    /** The selectable part of the list row that shows the name. */
    private static View rowOf(RecyclerView list, String name) {
        // Only rows the list has laid out are scanned; if none shows the name, null is returned,
        // which the polling wait above relies on.
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.text);
            // contentEquals compares the name with the view's CharSequence whatever its concrete
            // type is.
            if (text instanceof TextView && name.contentEquals(((TextView) text).getText())) {
                return list.getChildAt(i).findViewById(R.id.selectable);
            }
        }
        return null;
    }

    /** The device's GPS reports the position. */
    private static void moveTo(double lat, double lng) {
        // The fix is stamped with the GPS provider, a 5 m accuracy, and both the wall-clock and
        // elapsed-realtime times of now.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager hands the fix to the app's registered listeners, and settle
        // lets them run.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Host.settle();
    }

    private static void gps(boolean on) {
        // Turns the GPS provider on or off in the shadow LocationManager, which the start button
        // consults as the first test shows.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }
}
