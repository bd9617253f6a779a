/*
 * Robolectric tests that drive the own-profile screens through the shared Members and Host helpers
 * against a stub server, which is fresh before each test and back in service after it. One test
 * signs up and checks the profile screen, the drawer header, the stored current profile and the
 * mail intent. It then relaunches with the server down to see the cached copy. One walks the
 * two-step editor (form, then car step) and reads the saved profile back from the server. The last
 * checks the editor's name check, its rotation and Back handling, and that a failed save keeps it
 * open.
 */
package kz.garravan.profile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kz.garravan.R;
import kz.garravan.domain.model.Profile;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.host.Host;
import kz.garravan.provider.ProfilesContract;
import kz.garravan.server.StubServer;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.ProfileActivity;
import kz.garravan.ui.activity.ProfileEditActivity;
import kz.garravan.ui.fragment.ProfileEditFormFragment;
import kz.garravan.ui.fragment.ProfileEditNextFragment;

import static kz.garravan.profile.Screens.pickRow;
import static kz.garravan.profile.Screens.row;
import static kz.garravan.support.Members.menu;
import static kz.garravan.support.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Own profile shown, own profile edited, and the checks of the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * All three tests sign up the same address, so each needs the fresh server this gives it
     * before it runs.
     */
    @Before
    public void server() throws Exception {
        Members.freshServer();
    }

    @After
    public void up() {
        // Puts the server back in service after every test, since the first test ends with it
        // taken down.
        StubServer.down(false);
    }

    @Test
    public void ownProfileIsLoadedCachedAndInTheDrawerHeader() {
        // signUpAndIn hands back the activity in front once signed in, and the profile screen must
        // be that activity.
        Activity shown = Members.signUpAndIn("ann@example.com", "Ann");
        assertTrue(shown instanceof ProfileActivity);
        assertEquals("Ann", text(R.id.name));
        // with no photo yet, the avatar placeholder shows
        android.widget.ImageView avatar = (android.widget.ImageView) Members.view(R.id.avatar);
        // The placeholder counts as shown only when a drawable is set and both the view alpha (1)
        // and the image alpha (255) are fully opaque, so a faded avatar fails too.
        assertTrue(avatar.getDrawable() != null && avatar.getAlpha() == 1 && avatar.getImageAlpha() == 255);
        // row() returns the value text of the profile row with that id, or null when the row is
        // hidden, so a hidden e-mail row fails here.
        assertEquals("ann@example.com", row(shown.findViewById(R.id.profile_list), R.id.email));
        // The lookup is scoped to the drawer fragment because R.id.email also names the
        // profile-list row checked above.
        assertEquals("Ann", text(shown.findViewById(R.id.fragment_drawer), R.id.user_name));
        assertEquals("ann@example.com", text(shown.findViewById(R.id.fragment_drawer), R.id.email));
        // The signed-in member's profile must also be in the profiles provider, marked
        // is_current=1; the offline relaunch at the end of this test reads from that cache.
        Cursor c = shown.getContentResolver().query(ProfilesContract.CONTENT_URI, null, "is_current=1", null, null);
        // moveToFirst is false, and the test fails, when no current profile row was written.
        assertTrue(c.moveToFirst());
        assertEquals("Ann", c.getString(c.getColumnIndex("name")));
        c.close();

        // The e-mail row opens a mail app.
        Members.click(R.id.email);
        // The tap must hand a SENDTO intent with a mailto: URI for the member's own address to an
        // outside app.
        Intent mail = Members.lastOutside();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ann@example.com", mail.getDataString());

        // Opened again with the server out of service, the profile comes from the cache.
        StubServer.down(true);
        // With the server down, the relaunch can only show the profile from the local cache, so
        // the name and e-mail below prove it was kept.
        Host.launch();
        Host.settle();
        assertTrue(Host.top() instanceof ProfileActivity);
        assertEquals("Ann", text(R.id.name));
        assertEquals("ann@example.com", row(Host.top().findViewById(R.id.profile_list), R.id.email));
    }

    @Test
    public void editedProfileIsSavedAndShown() {
        Members.signUpAndIn("ann@example.com", "Ann");
        Members.click(R.id.fab);
        assertTrue(Host.top() instanceof ProfileEditActivity);
        Members.type(R.id.name, "Anna");
        Members.type(R.id.surname, "Berg");
        Members.type(R.id.phone, "+7 700 1234567");
        ((CheckBox) Members.view(R.id.is_driver)).setChecked(true);
        Members.click(R.id.region);
        // The region picker shows two lists in turn: the first pick chooses a region, the second a
        // city in it, and the field then shows both joined by a comma.
        pickRow(0); // Akmola Region
        pickRow(0); // Astana
        assertEquals("Akmola Region, Astana", text(R.id.region));
        // On the first step, Next moves on to the car step; it does not save.
        menu(R.id.menu_next);

        Members.click(R.id.car_model);
        pickRow(0); // Chevrolet
        pickRow(0); // Cobalt
        assertEquals("Chevrolet Cobalt", text(R.id.car_model));
        Members.type(R.id.car_number, "123ABC02");
        Members.type(R.id.car_year, "2012");
        // Next on the car step saves the whole profile and returns to the profile screen.
        menu(R.id.menu_next);

        assertTrue(Host.top() instanceof ProfileActivity);
        assertEquals("Anna Berg", text(R.id.name));
        assertEquals("Akmola Region, Astana", text(R.id.region));
        // The drawer header puts the surname first, unlike the profile name above.
        assertEquals("Berg Anna", text(R.id.user_name)); // the drawer header
        assertEquals("+7 700 1234567", row(Host.top().findViewById(R.id.profile_list), R.id.phone));
        // A new client reads the profile from the server, so these checks cover what the editor
        // sent, not only what the screen shows.
        Profile saved = new UserDataClient(RuntimeEnvironment.getApplication()).getOwnProfile();
        assertEquals("Anna", saved.getName());
        // 201 is the region id saved for the first region picked above, and 501 the model id for
        // the first model.
        assertEquals(201, saved.getLocation().getRegionId());
        assertEquals(Long.valueOf(501), saved.getCar().getModelId());
        assertEquals("Chevrolet Cobalt", saved.getCar().getModelName());
        assertEquals("123ABC02", saved.getCar().getNumber());
        assertEquals(2012, saved.getCar().getYear());
    }

    @Test
    public void editorChecksTheNameKeepsBothStepsAndStaysOpenWhenSavingFails() {
        Members.signUpAndIn("ann@example.com", "Ann");
        Members.click(R.id.fab);

        // An empty name keeps the form open with an error on the field.
        Members.type(R.id.name, " ");
        menu(R.id.menu_next);
        // A non-null error on the field is how the form marks the bad name; the second step must
        // not open.
        assertNotNull(((EditText) Members.view(R.id.name)).getError());
        assertTrue(content() instanceof ProfileEditFormFragment);

        // Turned with the birth date picker open, the form comes back; turned on the second step,
        // that step stays.
        Members.click(R.id.birth_date);
        // Rotating recreates the activity; with the date picker open, the first-step form must
        // still be the content fragment.
        Host.rotate();
        assertTrue(content() instanceof ProfileEditFormFragment);
        Members.type(R.id.name, "Anna");
        menu(R.id.menu_next);
        // Rotation on the second step must keep that step, not fall back to the form.
        Host.rotate();
        assertTrue(content() instanceof ProfileEditNextFragment);

        // Back from the second step, its edits come again with the next Next.
        Members.type(R.id.car_number, "777KZ");
        // Back from the second step returns to the form with the name kept.
        Host.back();
        assertEquals("Anna", text(R.id.name));
        // The car number typed before Back comes back, so the editor keeps the second step's edits
        // across Back.
        menu(R.id.menu_next);
        assertEquals("777KZ", text(R.id.car_number));

        // A failed save shows the error and keeps the editor open; the server keeps the old name.
        StubServer.down(true);
        // With the server down, the save fails: the editor stays on the car step and shows the
        // load-error toast.
        menu(R.id.menu_next);
        assertTrue(content() instanceof ProfileEditNextFragment);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.http_load_error),
                ShadowToast.getTextOfLatestToast());
        StubServer.down(false);
        // With the server back, the name is still the one from sign-up, so the failed save stored
        // nothing.
        assertEquals("Ann", new UserDataClient(RuntimeEnvironment.getApplication()).getOwnProfile().getName());
    }

    /**
     * Returns the fragment in the editor's R.id.content container; the cast throws if the activity
     * in front is not the editor.
     */
    private static Object content() {
        return ((ProfileEditActivity) Host.top()).getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
