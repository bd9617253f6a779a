/*
 * Runs a member through the search screens against a freshly reset server: Dan's trips are created
 * first, then Pia searches, sorts, opens a result on the map, asks to join, reuses her search
 * history and sets the form's fields. Each test then checks three things: what the screens show,
 * the rows the app writes to its search-results and search-history providers, and what the server
 * records through StoreLook. The Members and Host helpers drive the UI. Host.settle lets queued
 * work finish before an assertion reads the result.
 */
package kz.garravan.search;

import android.content.ContentValues;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kz.garravan.R;
import kz.garravan.host.Host;
import kz.garravan.provider.SearchHistContract;
import kz.garravan.provider.SearchResultsContract;
import kz.garravan.server.StoreLook;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.SearchFormActivity;
import kz.garravan.ui.activity.SearchHistActivity;
import kz.garravan.ui.activity.SearchResultDetailActivity;
import kz.garravan.ui.activity.SearchResultsActivity;
import kz.garravan.ui.fragment.SearchResultsFragment;

import static kz.garravan.support.Members.byClass;
import static kz.garravan.support.Members.rows;
import static kz.garravan.support.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search trips and ask to join, search history, and the search form's rules. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The full place names the picker fills in for the queries "Almaty" and "Astana". The tests
     * compare the form's point fields and the history rows against these exact strings.
     */
    private static final String ALMATY = "г. Алматы, Казахстан";
    private static final String ASTANA = "г. Астана, Казахстан";

    /**
     * Runs before each test, so every test starts with an empty server that holds just Dan and
     * Pia.
     */
    @Before
    public void members() throws Exception {
        Members.freshServer();
        Members.register("dan@example.com", "Dan");
        Members.register("pia@example.com", "Pia");
    }

    /** Dan offers eleven trips; Pia finds them all (two pages), sorts them, sees one on the map and asks to join it. */
    @Test
    public void searchPagesSortsShowsOnMapAndAsksToJoin() {
        Members.account("dan@example.com");
        long dearest = 0;
        // The bound is inclusive, so this makes eleven trips priced 1000, 1100, and so on up to
        // 2000. The last call offers the 2000 trip, so dearest ends up holding the id of the
        // highest-priced trip.
        for (int i = 0; i <= 10; i++) {
            dearest = Members.offer(1000 + 100 * i);
        }
        Members.signIn("pia@example.com");
        Members.drawerItem(4);
        Members.pickPlace(R.id.point_a, "Almaty");
        Members.pickPlace(R.id.point_b, "Astana");
        Members.click(R.id.search);

        assertTrue(Host.top() instanceof SearchResultsActivity);
        // The subtitle gives the server's total. The next line checks that all 11 rows also
        // reached the results provider, not only the first page.
        assertEquals("Found: 11", ((AppCompatActivity) Host.top()).getSupportActionBar().getSubtitle());
        assertEquals(11, results().size());

        Members.menu(R.id.menu_sort);
        // Picks the fourth sort option. The next assertion shows that it moves the 2000 trip, the
        // dearest, to the top.
        Members.dialogItem(3);
        View first = Members.list(SearchResultsFragment.class).getChildAt(0);
        assertEquals("2000", ((TextView) first.findViewById(R.id.price)).getText().toString());

        first.findViewById(R.id.onmap).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof SearchResultDetailActivity);
        LatLng middle = map().getMap().getCameraPosition().target;
        // The camera centre must fall inside the latitude and longitude box between the two
        // cities. The coordinates used in Trips (Astana 51.1605, 71.4704 and Almaty 43.2383,
        // 76.9456) lie just inside this box.
        assertTrue(middle.latitude > 43.2 && middle.latitude < 51.2 && middle.longitude > 71.4 && middle.longitude < 77);
        Host.back();

        // The list is looked up again after going back, because the row views from before the
        // detail screen may have been rebuilt.
        Members.list(SearchResultsFragment.class).getChildAt(0).findViewById(R.id.request).performClick();
        Host.settle();
        String note = byClass(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).getText().toString();
        assertEquals("I would like to go with you from Almaty to Astana.", note);
        Members.confirm();
        // Each sent request reads as "route id:status:note". Status 1 means sent, so this proves
        // that exactly one request went to the dearest trip and carried the prefilled note
        // unchanged.
        assertEquals(Collections.singletonList(dearest + ":1:" + note),
                StoreLook.requestsSent(StoreLook.memberId("pia@example.com")));
        // Once the request is sent, the row hides its request button, so the same trip cannot be
        // asked for twice.
        assertFalse(Trips.shown(Members.list(SearchResultsFragment.class).getChildAt(0), R.id.request));
    }

    /** Two searches are kept newest first; picking the older one puts it back in the form; clearing empties the list. */
    @Test
    public void historyListsPicksAndClears() {
        Members.signIn("pia@example.com");
        Members.drawerItem(4);
        Members.pickPlace(R.id.point_a, "Almaty");
        Members.pickPlace(R.id.point_b, "Astana");
        Members.click(R.id.search);
        // The fab leads back to the search form with its previous values, so the next step only
        // changes point B and the mode switch.
        Members.click(R.id.fab);
        Members.pickPlace(R.id.point_b, "Karaganda");
        Members.click(R.id.switch_mode);
        Members.click(R.id.search);
        Members.click(R.id.fab);

        Members.menu(R.id.menu_history);
        assertTrue(Host.top() instanceof SearchHistActivity);
        ListView history = (ListView) Members.view(android.R.id.list);
        // The history is newest first. Row 0 is the Karaganda search and row 1 is the first
        // search, Almaty to Astana, which is the one picked next.
        assertEquals(2, history.getCount());
        assertTrue(texts(history.getChildAt(0)).contains("г. Караганда, Карагандинская обл., Казахстан"));
        assertTrue(texts(history.getChildAt(1)).contains(ASTANA));
        history.performItemClick(history.getChildAt(1), 1, history.getItemIdAtPosition(1));
        Host.settle();
        assertTrue(Host.top() instanceof SearchFormActivity);
        assertEquals(ALMATY, text(R.id.point_a));
        assertEquals(ASTANA, text(R.id.point_b));
        // The switch is unchecked again because the first search was made before the switch was
        // flipped. This shows that a history entry restores the mode as well as the two points.
        assertFalse(((CompoundButton) Members.view(R.id.switch_mode)).isChecked());

        Members.menu(R.id.menu_history);
        Members.menu(R.id.menu_clear);
        Members.confirm();
        // The clearing finishes later than the dialog's confirm button, so the test polls until
        // the list is empty. It then checks that the provider is empty too.
        Host.waitFor(() -> ((ListView) Members.view(android.R.id.list)).getCount() == 0);
        assertEquals(0, rows(SearchHistContract.searchHistUri, null).size());
    }

    /**
     * The form: swapping keeps each name with its place; "on weekdays" shows the weekday row and
     * sends the chosen days, so only Dan's weekday trip is found; reset empties both points.
     */
    @Test
    public void formSwapsSendsWeekdaysAndResets() {
        Members.account("dan@example.com");
        // The weekdays trip runs on days 1 to 5, Monday to Friday, and the other trip runs only on
        // days 6 and 7. If the chosen days were not sent, the search would find both trips.
        long weekdays = Trips.offerWeekly("12345");
        Trips.offerWeekly("67");
        Members.signIn("pia@example.com");
        Members.drawerItem(4);
        Members.pickPlace(R.id.point_a, "Almaty");
        Members.pickPlace(R.id.point_b, "Astana");
        Members.click(R.id.swap);
        assertEquals(ASTANA, text(R.id.point_a));
        assertEquals(ALMATY, text(R.id.point_b));

        Members.click(R.id.switch_mode);
        ((Spinner) Members.view(R.id.type)).setSelection(1);
        // After the type spinner's second entry is picked, the date row gives way to the weekday
        // row.
        Host.settle();
        assertEquals(View.GONE, Members.view(R.id.row_date).getVisibility());
        assertEquals(View.VISIBLE, Members.view(R.id.row_weekdays).getVisibility());
        Members.click(R.id.weekdays);
        ListView days = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the first five entries of the days dialog, Monday to Friday. These appear as
        // "Mon, Tue, Wed, Thu, Fri" and are sent as "12345".
        for (int day = 0; day < 5; day++) {
            days.performItemClick(null, day, day);
        }
        Members.confirm();
        assertEquals("Mon, Tue, Wed, Thu, Fri", text(R.id.weekdays));
        Members.click(R.id.search);

        List<ContentValues> found = results();
        assertEquals(1, found.size());
        assertEquals(weekdays, (long) found.get(0).getAsLong("route_id"));
        ContentValues sent = rows(SearchHistContract.searchHistUri, null).get(0);
        assertEquals("12345", sent.getAsString("weekdays"));
        // After the swap, point A is Astana, so the stored start latitude matches Astana's
        // 51.1605, within 0.001.
        assertEquals(51.1605, sent.getAsDouble("START_POINT_X"), 0.001);

        Members.click(R.id.fab);
        Members.menu(R.id.menu_reset);
        assertEquals("", text(R.id.point_a));
        assertEquals("", text(R.id.point_b));
    }

    /**
     * The detail screen puts its fragment in R.id.content, and the map fragment is a child of that
     * fragment, so it is found through the child fragment manager.
     */
    private static SupportMapFragment map() {
        return (SupportMapFragment) ((AppCompatActivity) Host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.content).getChildFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Walks the view tree depth first and collects the text of every TextView, the view itself
     * first and then each child in order. Any view that is not a ViewGroup adds only its own text,
     * or nothing.
     */
    private static List<String> texts(View v) {
        List<String> all = new ArrayList<>();
        if (v instanceof TextView) {
            all.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all;
    }

    /**
     * Reads every row of the search-results provider, with no selection. These are the rows the
     * last search stored.
     */
    private static List<ContentValues> results() {
        return rows(SearchResultsContract.searchResultsUri, null);
    }
}
