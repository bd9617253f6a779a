/*
 * Drives the routes screen as one signed-in member against a fresh server, and checks both what
 * the screens show and what the server stored, read back through RouteLook. Each test starts on
 * the routes list. RouteSteps and Members supply the taps. Host.settle and Host.waitFor let queued
 * work and server round-trips finish before an assertion. A stored route is compared as one
 * bar-separated string, so field order matters to the exact and contains checks. Tests do not
 * depend on one another, because the @Before method resets the server and signs Ann up each time.
 */
package kz.garravan.routes;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.garravan.R;
import kz.garravan.host.Host;
import kz.garravan.server.RouteLook;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.RouteDetailActivity;
import kz.garravan.ui.activity.RouteEditActivity;
import kz.garravan.ui.activity.RoutesActivity;
import kz.garravan.ui.fragment.ActiveRoutesFragment;
import kz.garravan.ui.fragment.HiddenRoutesFragment;

import static kz.garravan.support.Members.menu;
import static kz.garravan.support.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * My routes (hide, restore, remove from a card's menu) and a route made and edited on the
 * two-step form with the location picker, with the form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class MyRoutesTest {

    /**
     * Runs before each test. Every test begins with Ann as the only member, signed in and on the
     * screen drawer item 2 opens, where the + button and route lists used below live.
     */
    @Before
    public void member() throws Exception {
        // The reset comes first so route lookups by place text find only routes made in the
        // current test.
        Members.freshServer();
        Members.signUpAndIn("ann@example.com", "Ann");
        Members.drawerItem(2);
    }

    @Test
    public void pointsBySuggestionAndByMapTapThenScheduleAndPriceAreSaved() {
        // The + button opens the two-step form, and point A is filled from the first suggestion
        // for the typed text.
        Members.click(R.id.fab);
        Members.pickPlace(R.id.point_a, "Алм");
        assertEquals("г. Алматы, Казахстан", text(R.id.point_a));

        // point B: a suggestion moves the map there; the text is cleared and a tap on the map
        // names the point again by reverse geocoding
        Members.openPicker(R.id.point_b);
        Members.suggest("Талг");
        Members.click(R.id.clear);
        // The text field is empty at this point, so the name checked below can only come from the
        // map tap.
        assertEquals("", text(R.id.text));
        RouteSteps.tapMap();
        // Reverse geocoding answers later, so the test polls for the name instead of asserting
        // right after the tap; startsWith allows any text after the town part.
        Host.waitFor(() -> text(R.id.text).startsWith("г. Талгар"));
        // Accepting carries the picked name back into point B on the form.
        Members.accept();
        assertTrue(text(R.id.point_b).startsWith("г. Талгар"));
        Members.type(R.id.point_a_mark, "By the mall");

        // The first menu_next moves the form to its second step, where direction, type, payment,
        // days and times are set.
        menu(R.id.menu_next);
        // a new route starts as a passenger's one-way one-off trip
        ((Spinner) Members.view(R.id.direction)).setSelection(0);
        ((Spinner) Members.view(R.id.type)).setSelection(0);
        Members.type(R.id.payment, "700");
        Members.click(R.id.days_of_week);
        // The days picker is an AlertDialog list whose rows are clicked by position; rows 0 and 2
        // come back in the label below as Mon and Wed.
        ListView days = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        days.performItemClick(days.getChildAt(0), 0, 0);
        days.performItemClick(days.getChildAt(2), 2, 2);
        Members.confirm();
        assertEquals("Mon, Wed", text(R.id.days_of_week));
        Members.click(R.id.departure_time_a);
        // updateTime sets 7:30 and the positive button applies it; the server later returns this
        // as 07:30.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the time dialog close and the form take the value before the comment is typed.
        Host.settle();
        Members.type(R.id.comment, "Back by six");
        // The second menu_next saves the route, and the app returns to the routes list.
        menu(R.id.menu_next);

        assertTrue(Host.top() instanceof RoutesActivity);
        // The whole stored route must match exactly: both place names, the boolean fields, the
        // payment as the double 700.0, the comment, and Ann's email as owner.
        assertEquals("г. Алматы, Казахстан|г. Талгар|true|false|true|true|13|700.0"
                + "|Back by six|ann@example.com", RouteLook.route("Алматы"));
        assertEquals("07:30", RouteLook.startTime("Алматы"));
        // The list fills from a background load, so the test waits before opening the card.
        Host.waitFor(() -> Members.list(ActiveRoutesFragment.class).getAdapter().getItemCount() == 1);

        // the regular route is edited: its hidden return date is not asked for
        RouteSteps.card(Members.list(ActiveRoutesFragment.class), 0).performClick();
        // Lets the detail screen open before its edit menu item is used.
        Host.settle();
        menu(R.id.menu_edit);
        // This menu_next passes step one unchanged, so only step two is edited.
        menu(R.id.menu_next);
        // The days picked earlier come back, which shows that editing starts from the stored
        // route.
        assertEquals("Mon, Wed", text(R.id.days_of_week));
        Members.type(R.id.payment, "800");
        menu(R.id.menu_next);
        // After an edit, the app returns to the detail screen and not the list.
        assertTrue(Host.top() instanceof RouteDetailActivity);
        // Only the payment changed. The field before it keeps its value, and the price is now
        // 800.0.
        assertTrue(RouteLook.route("Алматы").contains("|13|800.0|"));
        // The detail screen reloads later, so the test searches its view tree until some view
        // shows the new price text.
        Host.waitFor(() -> Members.find(Host.top().getWindow().getDecorView(), "800 tenge") != null);
    }

    @Test
    public void formRefusesAMissingPointAndAMissingReturnDate() {
        Members.click(R.id.fab);
        Members.pickPlace(R.id.point_a, "Алм");
        // With only point A set, moving on is refused with the required-fields toast, and the form
        // stays open.
        menu(R.id.menu_next);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.route_fields_required),
                ShadowToast.getTextOfLatestToast());
        assertTrue(Host.top() instanceof RouteEditActivity);

        // a one-way one-off route is saved, then edited into a two-way one without a return date
        Members.pickPlace(R.id.point_b, "Каск");
        menu(R.id.menu_next);
        // Two menu_next taps go through both steps with the second step left at its defaults,
        // which saves the route.
        menu(R.id.menu_next);
        // With the defaults, the four booleans after the two points are stored as true, false,
        // false, false.
        assertTrue(RouteLook.route("Алматы").startsWith("г. Алматы, Казахстан|г. Каскелен, Алматинская обл., Казахстан|true|false|false|false|"));

        Host.waitFor(() -> Members.list(ActiveRoutesFragment.class).getAdapter().getItemCount() == 1);
        RouteSteps.card(Members.list(ActiveRoutesFragment.class), 0).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof RouteDetailActivity);
        menu(R.id.menu_edit);
        assertEquals("г. Алматы, Казахстан", text(R.id.point_a));
        // Edit reopens the form on the stored points, and this tap moves to step two.
        menu(R.id.menu_next);
        ((Spinner) Members.view(R.id.direction)).setSelection(0);
        Members.type(R.id.payment, "300");
        // After the direction change there is no return date, so the save is refused with that
        // toast.
        menu(R.id.menu_next);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.route_departure_date_b_required),
                ShadowToast.getTextOfLatestToast());
        // A refused save leaves the server's copy as it was: the payment is still 0.0, not the 300
        // typed.
        assertTrue(RouteLook.route("Алматы").contains("|false|null|0.0|"));

        // back to one way, the change is saved
        ((Spinner) Members.view(R.id.direction)).setSelection(1);
        // With the direction back at position 1, no return date is needed, so the same form now
        // saves and returns to the detail screen.
        menu(R.id.menu_next);
        assertTrue(Host.top() instanceof RouteDetailActivity);
        // The 300 typed before the refusal survived both direction changes and is now stored.
        assertTrue(RouteLook.route("Алматы").contains("|false|null|300.0|"));
    }

    /** With more routes than the screen holds, the last card scrolls clear of the + button. */
    @Test
    public void theLastCardScrollsClearOfTheAddButton() {
        // Five routes are offered through Members.offer with the values 100 to 500, which is more
        // than the screen holds.
        for (int i = 1; i <= 5; i++) {
            Members.offer(100 * i);
        }
        RecyclerView active = Members.list(ActiveRoutesFragment.class);
        // The routes were added behind the list's back, so a pull-to-refresh is needed before it
        // shows all five.
        RouteSteps.pullDown(active);
        Host.waitFor(() -> active.getAdapter().getItemCount() == 5);
        // Members.clearOfFab checks the last card against the + button.
        Members.clearOfFab(active);
    }

    @Test
    public void hideRestoreAndRemoveFromTheCardMenu() {
        // A driver's route is created through the form, leaving the app on the routes list.
        RouteSteps.createRoute("Алм", "Есик", true);
        RecyclerView active = Members.list(ActiveRoutesFragment.class);
        RecyclerView hidden = Members.list(HiddenRoutesFragment.class);
        Host.waitFor(() -> active.getAdapter().getItemCount() == 1);

        // Hiding moves the card from the active list to the hidden one. The wait checks both
        // counts together, so a half-finished move does not pass.
        RouteSteps.cardMenu(active, 0, R.id.menu_hide);
        Host.waitFor(() -> hidden.getAdapter().getItemCount() == 1 && active.getAdapter().getItemCount() == 0);
        // Hiding turns the first boolean after the points from true to false; restoring below
        // turns it back.
        assertTrue(RouteLook.route("Алматы").contains("|false|true|false|false|"));

        RouteSteps.cardMenu(hidden, 0, R.id.menu_restore);
        Host.waitFor(() -> hidden.getAdapter().getItemCount() == 0 && active.getAdapter().getItemCount() == 1);
        assertTrue(RouteLook.route("Алматы").contains("|true|true|false|false|"));

        // pulled down, the list is synced from the server, which lets the owner remove the route
        RouteSteps.pullDown(active);
        // Remove asks for confirmation; once confirmed, the server has no route left, so the
        // lookup returns null.
        RouteSteps.cardMenu(active, 0, R.id.menu_remove);
        Members.confirm();
        Host.waitFor(() -> active.getAdapter().getItemCount() == 0);
        assertNull(RouteLook.route("Алматы"));
    }
}
