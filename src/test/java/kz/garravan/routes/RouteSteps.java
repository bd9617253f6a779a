package kz.garravan.routes;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import kz.garravan.R;
import kz.garravan.host.Host;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.LocationHelpActivity;
import kz.garravan.ui.activity.ProfileUserActivity;
import kz.garravan.ui.activity.RouteDetailActivity;
import kz.garravan.ui.fragment.ActiveRoutesFragment;
import kz.garravan.ui.fragment.MyRequestsFragment;
import kz.garravan.ui.fragment.UserRoutesFragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the route screens: the member's taps on pickers, menus and route cards. */
final class RouteSteps {

    private RouteSteps() {
    }

    /** Taps the top screen's toolbar menu item (its action view, when it has one). */
    static void menu(int id) {
        MenuItem item = ((Toolbar) Members.view(R.id.toolbar)).getMenu().findItem(id);
        if (item.getActionView() != null) {
            item.getActionView().performClick();
        } else {
            ((Toolbar) Members.view(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        }
        Host.settle();
    }

    /**
     * On the routes screen: a new one-way one-off route for today from the first suggestion for
     * each text, as a driver or a passenger, saved through the form.
     */
    static void createRoute(String from, String to, boolean driver) {
        Members.click(R.id.fab);
        pick(R.id.point_a, from);
        pick(R.id.point_b, to);
        menu(R.id.menu_next);
        ((android.widget.Spinner) Members.view(R.id.owner_type)).setSelection(driver ? 0 : 1);
        menu(R.id.menu_next);
    }

    /**
     * On the routes screen: searches with the member's first route, opens the owner of the first
     * match from the results and that owner's (only) route from the profile.
     */
    static void openRouteOfTheFirstMatch() {
        card(list(ActiveRoutesFragment.class), 0).findViewById(R.id.search_button).performClick();
        Host.settle();
        final RecyclerView results = (RecyclerView) Members.view(android.R.id.list);
        Host.waitFor(() -> results.getAdapter().getItemCount() == 1);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.companion).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof ProfileUserActivity);
        Host.waitFor(() -> list(UserRoutesFragment.class).getAdapter().getItemCount() == 1);
        card(list(UserRoutesFragment.class), 0).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof RouteDetailActivity);
    }

    /** The route's owner signs in and accepts the one request on the incoming requests tab. */
    static void ownerAccepts(String owner) {
        switchTo(owner);
        Members.drawerItem(3);
        ((TabLayout) Members.view(R.id.tabs)).getTabAt(1).select();
        Host.settle();
        shownWith(list(MyRequestsFragment.class), R.id.accept).performClick();
        Members.confirm();
    }

    /** Makes the registered member the signed-in one and starts the app afresh. */
    static void switchTo(String email) {
        Members.account(email);
        Host.launch();
        Host.settle();
    }

    /** Taps the point field, types into the picker and takes the first suggestion, then accepts. */
    static void pick(int field, String typed) {
        openPicker(field);
        suggest(typed);
        accept();
    }

    /** Types into the open picker and takes the first suggestion. */
    static void suggest(String typed) {
        final AutoCompleteTextView text = (AutoCompleteTextView) Members.view(R.id.text);
        text.requestFocus();
        text.setText(typed);
        Host.waitFor(() -> text.getAdapter().getCount() > 0);
        // Robolectric leaves the window hidden, so the framework does not open the drop-down itself.
        if (!text.isPopupShowing()) {
            text.showDropDown();
        }
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.settle();
    }

    /** Taps the point field and closes the picker's first-use tip when it shows. */
    static void openPicker(int field) {
        Members.click(field);
        if (Host.top() instanceof LocationHelpActivity) {
            tapScreen();
        }
    }

    /** Taps the accept action of the picker once it is not busy. */
    static void accept() {
        Host.waitFor(() -> menuItem(R.id.menu_accept).getActionView().hasOnClickListeners());
        menu(R.id.menu_accept);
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

    /** A tap anywhere on the top screen (the tip screens close on one). */
    static void tapScreen() {
        Host.top().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Host.settle();
    }

    static MenuItem menuItem(int id) {
        return ((Toolbar) Members.view(R.id.toolbar)).getMenu().findItem(id);
    }

    static String text(int id) {
        return ((TextView) Members.view(id)).getText().toString();
    }

    /** The route list of the page of that class on the top screen. */
    static RecyclerView list(Class<? extends Fragment> page) {
        return (RecyclerView) page(page).getView().findViewById(android.R.id.list);
    }

    /** The page (fragment) of that class on the top screen. */
    static Fragment page(Class<? extends Fragment> page) {
        for (Fragment f : ((AppCompatActivity) Host.top()).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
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
