/*
 * Tests, as Ann, how she finds and adds Bob, what she can do with him as a friend, and how contact
 * sync mirrors him into the device contacts. The shared setup gives Bob a surname and a phone
 * number through his own account, so he is listed as "Bob Brown", and then switches the account
 * back to Ann. Each test checks three places: the server's friend list, the app's local friends
 * table, and the screens or outgoing intents. The last test goes through the contacts provider
 * after each Host.sync.
 */
package kz.garravan.social;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Profile;
import kz.garravan.domain.remote.FriendApi;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.host.Host;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.FriendsSearchActivity;
import kz.garravan.ui.activity.MessagesActivity;
import kz.garravan.ui.activity.ProfileUserActivity;

import static kz.garravan.social.Screens.row;
import static kz.garravan.social.Screens.tap;
import static kz.garravan.social.Screens.text;
import static kz.garravan.support.Members.confirm;
import static kz.garravan.support.Members.drawerItem;
import static kz.garravan.support.Members.launch;
import static kz.garravan.support.Members.rows;
import static kz.garravan.support.Members.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends, finding and adding friends, friends in the device contacts: Ann on the device, Bob to befriend. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Saved as Bob's phone number in the setup. The call intent must carry it unchanged after
     * "tel:".
     */
    private static final String PHONE = "+7 701 123-45-67";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Bob's member id. It is expected in the server's friend entries, the local friends rows and
     * the user_id extras.
     */
    private long bob;

    /**
     * Bob's profile is saved while his account is the current one. The account then switches to
     * Ann, so every test runs as Ann.
     */
    @Before
    public void members() throws Exception {
        Members.freshServer();
        Members.register("ann@example.com", "Ann");
        Members.register("bob@example.com", "Bob");
        bob = Members.account("bob@example.com");
        Profile profile = new UserDataClient(app).getOwnProfile();
        profile.setSurname("Brown");
        profile.setPhonenum(PHONE);
        new UserDataClient(app).saveProfile(profile);
        Members.account("ann@example.com");
    }

    /** Types the query into the search field of the toolbar and presses the keyboard's search key. */
    private void search(String query) {
        TextView field = (TextView) Host.top().findViewById(android.support.v7.appcompat.R.id.search_src_text);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
    }

    @Test
    public void aMemberFoundByNameIsAddedAsFriend() throws Exception {
        launch();
        drawerItem(7);
        assertNull(text("Bob Brown"));
        Members.click(R.id.fab);

        assertTrue(Host.top() instanceof FriendsSearchActivity);
        search("bob");
        row("Bob Brown").findViewById(R.id.action_add).performClick();
        Host.settle();

        // The server's friend list holds Bob's id, and the local friends table holds exactly one
        // row for him.
        assertEquals(bob, server("/friends").get(0).getAsJsonObject().get("user_id").getAsLong());
        assertEquals(1, rows("friends", "friend_user_id=?", "" + bob).size());
        assertNotNull(text(app.getString(R.string.friends_added)));
        Host.back();
        assertNotNull(text("Bob Brown"));
    }

    @Test
    public void aSearchNeedsThreeLettersAndShowsAFriendAsAlreadyAdded() throws Exception {
        // Bob is added through the API before the app starts. The search should therefore list him
        // as already added, with no add button.
        new FriendApi(app).addFriend(bob);
        launch();
        drawerItem(7);
        Members.click(R.id.fab);

        // A two-letter query is refused with a toast and shows no results, while three letters are
        // enough.
        search("bo");
        assertEquals(app.getString(R.string.friends_search_min_len_required), ShadowToast.getTextOfLatestToast());
        assertNull(text("Bob Brown"));

        search("bob");
        assertFalse(row("Bob Brown").findViewById(R.id.action_add).isShown());
        assertTrue(row("Bob Brown").findViewById(R.id.state).isShown());

        // Clearing the query clears the results.
        search("");
        // The server still holds the one friend, so searching never changes the friend list.
        assertNull(text("Bob Brown"));
        assertEquals(1, server("/friends").size());
    }

    @Test
    public void aFriendIsOpenedMessagedCalledAndRemovedAndAnInviteIsShared() throws Exception {
        new FriendApi(app).addFriend(bob);
        launch();
        drawerItem(7);

        tap("Bob Brown");
        assertTrue(Host.top() instanceof ProfileUserActivity);
        // The profile screen gets Bob's id through the user_id extra, and the chat screen below
        // gets it the same way.
        assertEquals(bob, Host.top().getIntent().getLongExtra("user_id", 0));
        Host.back();

        row("Bob Brown").findViewById(R.id.action_more).performClick();
        Screens.menu(app.getString(R.string.menu_chat));
        assertTrue(Host.top() instanceof MessagesActivity);
        assertEquals(bob, Host.top().getIntent().getLongExtra("user_id", 0));
        Host.back();

        row("Bob Brown").findViewById(R.id.action_more).performClick();
        Screens.menu(app.getString(R.string.menu_call));
        Intent call = Members.lastOutside();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + PHONE, call.getDataString());

        tap(app.getString(R.string.friends_invite));
        // The invite goes out wrapped in the outgoing intent's EXTRA_INTENT, as a chooser intent
        // carries it. The inner intent is a send intent with the invite text.
        Intent share = Members.lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.friends_invite_message), share.getStringExtra(Intent.EXTRA_TEXT));

        row("Bob Brown").findViewById(R.id.action_more).performClick();
        Screens.menu(app.getString(R.string.remove));
        // Removing takes effect only after the confirmation. It then empties the server's list and
        // the local table and removes the row from the screen.
        confirm();
        assertEquals(0, server("/friends").size());
        assertTrue(rows("friends", null).isEmpty());
        assertNull(text("Bob Brown"));
    }

    @Test
    public void withContactSyncSwitchedOnFriendsAreMirroredIntoTheContacts() throws Exception {
        new FriendApi(app).addFriend(bob);
        launch();
        drawerItem(9);
        tap(app.getString(R.string.settings_sync_contacts));
        // Tapping the sync switch first leads to a permission request, so sync cannot turn on
        // before the result arrives.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Members.lastOutside().getAction());

        // Ann grants the contacts permissions the switch asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // The grant is passed to the Settings fragment, which must turn on automatic contact sync
        // for the app's account.
        Fragment settings = Host.top().getFragmentManager().findFragmentById(R.id.content);
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        assertTrue(ContentResolver.getSyncAutomatically(AccountHelper.getAccount(app), ContactsContract.AUTHORITY));

        Host.sync();
        long dataId;
        try (Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                "mimetype=?", new String[]{"vnd.android.cursor.item/kz.garravan.profile"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The sync writes one profile data row holding Bob's id in data4, plus one chat data
            // row. The profile row's id is kept to build the link that is opened next.
            assertEquals(bob, c.getLong(c.getColumnIndex("data4")));
            dataId = c.getLong(c.getColumnIndex("_id"));
        }
        assertEquals(1, app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "mimetype=?",
                new String[]{"vnd.android.cursor.item/kz.garravan.chat"}, null).getCount());

        // Tapping the profile row in the contacts app opens Bob's profile.
        Host.top().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "" + dataId),
                "vnd.android.cursor.item/kz.garravan.profile"));
        // Viewing that profile data row opens Bob's profile with his id and his full name in the
        // extras.
        Host.settle();
        assertTrue(Host.top() instanceof ProfileUserActivity);
        assertEquals(bob, Host.top().getIntent().getLongExtra("user_id", 0));
        assertEquals("Bob Brown", Host.top().getIntent().getStringExtra("user_name"));

        // Once Bob is no friend any more, the next sync takes him out of the contacts.
        new FriendApi(app).removeFriend(bob);
        // Once Bob is no longer a friend, the next sync leaves no raw contacts at all.
        Host.sync();
        assertEquals(0, app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null,
                null).getCount());
    }
}
