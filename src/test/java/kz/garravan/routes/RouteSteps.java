package kz.garravan.routes;

import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import kz.garravan.R;
import kz.garravan.host.Host;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.ProfileUserActivity;
import kz.garravan.ui.activity.RouteDetailActivity;
import kz.garravan.ui.fragment.ActiveRoutesFragment;
import kz.garravan.ui.fragment.MyRequestsFragment;
import kz.garravan.ui.fragment.UserRoutesFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the route screens: the member's taps on the map, route cards and their menus. */
final class RouteSteps {

    private RouteSteps() {
    }

    /**
     * On the routes screen: a new one-way one-off route for today from the first suggestion for
     * each text, as a driver or a passenger, saved through the form.
     */
    static void createRoute(String from, String to, boolean driver) {
        Members.click(R.id.fab);
        Members.pickPlace(R.id.point_a, from);
        Members.pickPlace(R.id.point_b, to);
        Members.menu(R.id.menu_next);
        ((android.widget.Spinner) Members.view(R.id.owner_type)).setSelection(driver ? 0 : 1);
        Members.menu(R.id.menu_next);
    }

    /**
     * On the routes screen: searches with the member's first route, opens the owner of the first
     * match from the results and that owner's (only) route from the profile.
     */
    static void openRouteOfTheFirstMatch() {
        card(Members.list(ActiveRoutesFragment.class), 0).findViewById(R.id.search_button).performClick();
        Host.settle();
        final RecyclerView results = (RecyclerView) Members.view(android.R.id.list);
        Host.waitFor(() -> results.getAdapter().getItemCount() == 1);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.companion).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof ProfileUserActivity);
        Host.waitFor(() -> Members.list(UserRoutesFragment.class).getAdapter().getItemCount() == 1);
        card(Members.list(UserRoutesFragment.class), 0).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof RouteDetailActivity);
    }

    /** The route's owner signs in and accepts the one request on the incoming requests tab. */
    static void ownerAccepts(String owner) {
        Members.switchTo(owner);
        Members.drawerItem(3);
        Members.tab(1);
        shownWith(Members.list(MyRequestsFragment.class), R.id.accept).performClick();
        Members.confirm();
    }

    /** A tap in the middle of the map view on the top screen. */
    static void tapMap() {
        View map = ((ViewGroup) Members.view(R.id.map)).getChildAt(0);
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
    }

    /**
     * Pulls the list's pull-to-refresh layout down from its top, as a finger does. Robolectric draws
     * nothing, so the spinner's move into place is ended here as its last frame would end it.
     */
    static void pullDown(RecyclerView list) {
        ViewGroup layout = (ViewGroup) list.getParent().getParent();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x, 5 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, x, 605, 0));
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                ReflectionHelpers.callInstanceMethod(layout.getChildAt(i), "onAnimationEnd");
            }
        }
        Host.settle();
    }

    /** The card at the position in that list, as the list shows it. */
    static View card(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first row of the list that shows the view with the id. */
    static View shownWith(RecyclerView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) {
                return v;
            }
        }
        throw new AssertionError("no row shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    /** Taps the card's "more" button, then the item of the menu that pops up. */
    static void cardMenu(RecyclerView list, int position, int item) {
        card(list, position).findViewById(R.id.more_button).performClick();
        popupItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
        Host.settle();
    }

    private static boolean popupItem(View view, int item) {
        if (view instanceof ListView) {
            ListView rows = (ListView) view;
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                if (((MenuItem) rows.getAdapter().getItem(i)).getItemId() == item) {
                    rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, item);
                    return true;
                }
            }
            throw new AssertionError("the menu has no item " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(item));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (popupItem(((ViewGroup) view).getChildAt(i), item)) {
                return true;
            }
        }
        return false;
    }
}
