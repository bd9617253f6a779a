package kz.garravan.events;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import kz.garravan.R;
import kz.garravan.host.Host;
import kz.garravan.support.Members;
import kz.garravan.ui.adapter.CachedFragmentAdapter;

import static kz.garravan.support.Members.find;

/** Test support for the event screens: the steps a member takes on them. */
final class EventScreens {

    /** Category positions in the editor's spinner (the server's list: Sport, Concert, Trip...). */
    static final int SPORT = 0;
    static final int TRIP = 2;

    private EventScreens() {
    }

    /** Finds the friend by name on the friend search screen and adds them (from any drawer screen). */
    static void addFriend(String me, String name, String email) {
        Members.drawerItem(7);
        Members.click(R.id.fab);
        Members.byClass(decor(), SearchView.class).setQuery(name, true);
        RecyclerView found = (RecyclerView) Members.view(android.R.id.list);
        Host.waitFor(() -> found.getChildCount() > 0);
        found.getChildAt(0).findViewById(R.id.action_add).performClick();
        Host.waitFor(() -> kz.garravan.server.EventLook.friends(me, email));
        Host.back();
        Host.back();
    }

    /**
     * On the events screen: the new-event form filled (Trip or the category given, 07.06.2031
     * 18:30, Almaty), then the photos (none, or two with the second made main), then the friend
     * invited when a name is given, saved.
     */
    static void createEvent(String title, int category, boolean common, boolean photos, String friend) throws Exception {
        Members.click(R.id.fab);
        Members.type(R.id.title, title);
        Spinner categories = (Spinner) Members.view(R.id.category);
        Host.waitFor(() -> categories.getCount() > 0);
        categories.setSelection(category);
        pickDateTime(R.id.date, R.id.time, 2031, 5, 7, 18, 30);
        Members.pickPlace(R.id.place, "Almaty");
        ((CheckBox) Members.view(R.id.is_public)).setChecked(common);
        Members.type(R.id.description, "Lunch by the lake");
        action("Next");
        if (photos) {
            addPhoto();
            addPhoto();
            photoMenu(1, 0);
        }
        action("Next");
        if (friend != null) {
            Members.click(R.id.invite_visitors);
            Host.waitFor(() -> row(friend) != null);
            row(friend).findViewById(R.id.action_add).performClick();
            Members.click(R.id.complete);
        }
        action("Done");
        Host.waitFor(() -> !(Host.top() instanceof kz.garravan.ui.activity.EventEditActivity));
    }

    static void pickDateTime(int dateId, int timeId, int year, int month, int day, int hour, int minute) {
        Members.click(dateId);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        if (timeId != 0) {
            Members.click(timeId);
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(hour, minute);
            time.getButton(Dialog.BUTTON_POSITIVE).performClick();
            Host.settle();
        }
    }

    /** Taps "add a photo" and answers the gallery with a small image file. */
    static void addPhoto() throws Exception {
        File image = Members.picture("photo" + System.nanoTime() + ".png");
        Members.click(R.id.add_photo);
        Host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** Opens the menu of the photo at the position on the editor's photo page and taps the item. */
    static void photoMenu(int position, int item) {
        RecyclerView grid = (RecyclerView) Members.view(android.R.id.list);
        grid.getChildAt(position).findViewById(R.id.action).performClick();
        Host.settle();
        Members.dialogItem(item);
    }

    /** Taps the toolbar action with the text (the editor's Next and Done). */
    static void action(String text) {
        Host.waitFor(() -> find(decor(), text) != null);
        find(decor(), text).performClick();
        Host.settle();
    }

    /** Shows the tab of the top screen's pager. */
    static void tab(int position) {
        ((ViewPager) Members.view(R.id.pager)).setCurrentItem(position);
        Host.settle();
    }

    /** The list row (a direct child of a list) that shows the text on the shown page, or null. */
    static View row(String text) {
        View v = find(page(), text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** Long-presses the row and taps the context menu's item with the text. */
    static void contextItem(View row, String item) {
        row.performLongClick();
        Host.settle();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View hit = find(items, item);
        while (hit.getParent() != items) {
            hit = (View) hit.getParent();
        }
        items.performItemClick(hit, items.indexOfChild(hit), 0);
        Host.settle();
    }

    /** Signs out through settings, so the next member starts on a clean device. */
    static void signOut() {
        Members.drawerItem(9);
        Members.preference("account_logout");
        Members.confirm();
        Host.waitFor(() -> Host.top() instanceof kz.garravan.ui.activity.LoginActivity);
    }

    /** The view of the pager's shown page on the top screen, or the whole screen. */
    static View page() {
        View pager = Host.top().findViewById(R.id.pager);
        if (pager instanceof ViewPager && ((ViewPager) pager).getAdapter() instanceof CachedFragmentAdapter) {
            View page = ((CachedFragmentAdapter) ((ViewPager) pager).getAdapter())
                    .getFragment(((ViewPager) pager).getCurrentItem()).getView();
            return page == null ? decor() : page;
        }
        return decor();
    }

    static View decor() {
        return Host.top().getWindow().getDecorView();
    }
}
