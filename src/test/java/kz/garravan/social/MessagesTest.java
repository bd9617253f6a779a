/*
 * Robolectric tests of the dialogs list and the chat screen, run as Ann on the device while Bob
 * and Carl send to her through MessageApi clients. Each test first puts messages on the stub
 * server, then launches the app and opens drawer item 5. It then checks three places: the screen
 * through Screens, the app's provider rows through rows(), and the server's answer through
 * server(). Setup order matters because each client is built while its member is the device's
 * signed-in account.
 */
package kz.garravan.social;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import kz.garravan.R;
import kz.garravan.domain.model.MessagePost;
import kz.garravan.domain.remote.FriendApi;
import kz.garravan.domain.remote.MessageApi;
import kz.garravan.host.Host;
import kz.garravan.server.StubServer;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.DialogsActivity;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dialogs and chat: Ann on the device, Bob and Carl writing to her through their own clients. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Server-side user ids, filled by members() from each member's profile call.
     */
    private long ann;
    private long bob;
    private long carl;
    /**
     * Send as Bob; carls below does the same for Carl.
     */
    private MessageApi bobs;
    private MessageApi carls;

    /**
     * account() drops any earlier account, so Ann must come last to be the member the app runs as;
     * every test starts from a fresh server.
     */
    @Before
    public void members() throws Exception {
        Members.freshServer();
        Members.register("ann@example.com", "Ann");
        Members.register("bob@example.com", "Bob");
        Members.register("carl@example.com", "Carl");
        bob = Members.account("bob@example.com");
        bobs = new MessageApi(app);
        carl = Members.account("carl@example.com");
        carls = new MessageApi(app);
        ann = Members.account("ann@example.com");
    }

    /**
     * The top screen's android list, used to count chat rows and read them as cursors.
     */
    private ListView list() {
        return (ListView) Host.top().findViewById(android.R.id.list);
    }

    /**
     * Members.click settles the looper after the tap, so the send has finished before the caller
     * asserts.
     */
    private void send(String text) {
        ((android.widget.TextView) Members.view(R.id.et_message)).setText(text);
        Members.click(R.id.btn_send);
    }

    @Test
    public void dialogsAreListedNewestFirstRefreshedOpenedAndDeleted() throws Exception {
        bobs.sendMessage(new MessagePost("Hi Ann", ann));
        carls.sendMessage(new MessagePost("Ride tomorrow?", ann));
        launch();
        drawerItem(5);

        assertTrue(Host.top() instanceof DialogsActivity);
        // Carl's message was sent after Bob's, so his dialog is the first provider row; the next
        // line checks the same order on screen by vertical position.
        assertEquals("Carl", rows("dialogs", null).get(0).getAsString("name"));
        assertTrue(row("Carl").getTop() < row("Bob").getTop());
        assertNotNull(text("Ride tomorrow?"));

        // Bob writes again; pulling the list down brings his dialog to the top.
        bobs.sendMessage(new MessagePost("Are you there?", ann));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) Host.top().findViewById(R.id.swipe);
        // SwipeRefreshLayout keeps its listener in a private field; calling onRefresh directly
        // stands in for a pull gesture, and settle() lets the reload finish.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Host.settle();
        assertNotNull(text("Are you there?"));
        assertTrue(row("Bob").getTop() < row("Carl").getTop());

        tap("Bob");
        assertTrue(Host.top() instanceof MessagesActivity);
        // The chat is opened with the partner's id in the "user_id" extra; 0 would mean the extra
        // is missing.
        assertEquals(bob, Host.top().getIntent().getLongExtra("user_id", 0));
        assertNotNull(text("Hi Ann"));
        assertNotNull(text("Are you there?"));
        Host.back();
        // read: Bob's dialog is no longer unread, here and on the server
        assertEquals(1, (int) rows("dialogs", "dialogs.user_id=?", "" + bob).get(0).getAsInteger("last_message_readed"));
        // Opening Bob's chat marks only his dialog read on the server: has_unreaded must be false
        // for Bob and true for Carl.
        for (com.google.gson.JsonElement d : server("/dialogs")) {
            assertEquals(d.getAsJsonObject().get("user_id").getAsLong() != bob, d.getAsJsonObject().get("has_unreaded").getAsBoolean());
        }

        // Removing through the row's context menu deletes the dialog both locally and on the
        // server, leaving only Bob's.
        row("Carl").performLongClick();
        Screens.menu("Remove");
        confirm();
        assertNull(text("Carl"));
        assertEquals(1, rows("dialogs", null).size());
        JsonArray dialogs = server("/dialogs");
        assertEquals(1, dialogs.size());
        assertEquals(bob, dialogs.get(0).getAsJsonObject().get("user_id").getAsLong());

        // Turned within five minutes of the last load, the list comes from the cache without
        // asking the server: Carl's newer message waits for the next pull.
        carls.sendMessage(new MessagePost("Later", ann));
        Host.rotate();
        assertNotNull(text("Are you there?"));
        assertNull(text("Later"));
    }

    @Test
    public void chatWithAFriendSendsSelectsDeletesClearsAndOpensTheProfile() throws Exception {
        // Ann befriends Bob so he is listed in the picker that the + button opens.
        new FriendApi(app).addFriend(bob);
        bobs.sendMessage(new MessagePost("Hi Ann", ann));
        launch();
        drawerItem(5);
        Members.click(R.id.fab);
        tap("Bob");

        assertTrue(Host.top() instanceof MessagesActivity);
        assertNotNull(text("Hi Ann"));
        send("Hello Bob");
        // The server lists newest first, so index 0 is the message just sent, seen as outgoing
        // from Ann's side.
        JsonArray talk = server("/messages/" + bob + "?offset=0&limit=20");
        assertEquals("Hello Bob", talk.get(0).getAsJsonObject().get("message_text").getAsString());
        assertEquals("out", talk.get(0).getAsJsonObject().get("type").getAsString());
        // The local row takes the message_id the server assigned and is flagged delivered.
        assertEquals(talk.get(0).getAsJsonObject().get("message_id").getAsLong(),
                (long) rows("messages", "message_text=?", "Hello Bob").get(0).getAsLong("message_id"));
        assertEquals(1, (int) rows("messages", "message_text=?", "Hello Bob").get(0).getAsInteger("is_delivered"));

        // Bob's avatar beside his message opens his profile.
        row("Hi Ann").findViewById(R.id.image).performClick();
        Host.settle();
        assertTrue(Host.top() instanceof ProfileUserActivity);
        assertEquals(bob, Host.top().getIntent().getLongExtra("user_id", 0));
        Host.back();

        // Select Ann's message and delete it: gone for Ann, still there for Bob.
        row("Hello Bob").performLongClick();
        Host.settle();
        Host.top().findViewById(R.id.menu_remove).performClick();
        confirm();
        assertNull(text("Hello Bob"));
        assertTrue(rows("messages", "message_text=?", "Hello Bob").isEmpty());
        // Ann's side keeps only "Hi Ann", while Bob's client still loads both messages, 2 in all.
        assertEquals(1, server("/messages/" + bob + "?offset=0&limit=20").size());
        assertEquals(2, bobs.loadMessages(ann, 0, 20).size());

        // Clear the whole history.
        shadowOf(Host.top()).clickMenuItem(R.id.menu_remove_history);
        confirm();
        assertNull(text("Hi Ann"));
        assertTrue(rows("messages", null).isEmpty());
        assertEquals(0, server("/messages/" + bob + "?offset=0&limit=20").size());
        assertEquals(0, server("/dialogs").size());
    }

    @Test
    public void olderMessagesLoadWhenTheChatIsScrolledToTheTop() throws Exception {
        // 25 messages, one more page than the 20 the chat loads at first.
        for (int i = 1; i <= 25; i++) {
            bobs.sendMessage(new MessagePost("m" + i, ann));
        }
        launch();
        drawerItem(5);
        tap("Bob");

        // Header views are subtracted so that only message rows are counted.
        assertEquals(20, list().getAdapter().getCount() - list().getHeaderViewsCount());
        assertNotNull(text("m25"));
        // Scrolling to the top loads the older 5, making 25; no header view remains afterwards,
        // and item 0 is the oldest message, m1.
        list().setSelection(0);
        Host.settle();
        assertEquals(25, list().getAdapter().getCount() - list().getHeaderViewsCount());
        assertEquals(0, list().getHeaderViewsCount());
        android.database.Cursor first = (android.database.Cursor) list().getAdapter().getItem(0);
        assertEquals("m1", first.getString(first.getColumnIndex("message_text")));
    }

    @Test
    public void anEmptyMessageIsNotSentAndAnUndeliveredOneIsKeptAndGoesWithTheNext() throws Exception {
        bobs.sendMessage(new MessagePost("Hi Ann", ann));
        launch();
        drawerItem(5);
        tap("Bob");

        // An empty text sends nothing, so Bob's greeting stays the only row.
        send("");
        assertEquals(1, rows("messages", null).size());
        // spaces pass the check and are delivered
        send("   ");
        assertEquals(1, (int) rows("messages", "message_text=?", "   ").get(0).getAsInteger("is_delivered"));

        // With the server down, "one" is stored with is_error 1 and is_delivered 0, and the
        // not-sent notice is shown.
        StubServer.down(true);
        send("one");
        assertEquals(1, (int) rows("messages", "message_text=?", "one").get(0).getAsInteger("is_error"));
        assertEquals(0, (int) rows("messages", "message_text=?", "one").get(0).getAsInteger("is_delivered"));
        assertNotNull(text(app.getString(R.string.message_not_sent)));

        StubServer.down(false);
        // Once the server is back, sending "two" also delivers the kept "one", which sits just
        // below it in the newest-first list.
        send("two");
        JsonArray talk = server("/messages/" + bob + "?offset=0&limit=20");
        assertEquals("two", talk.get(0).getAsJsonObject().get("message_text").getAsString());
        assertEquals("one", talk.get(1).getAsJsonObject().get("message_text").getAsString());
        // Four delivered rows: Bob's greeting, the spaces, "one" and "two".
        assertEquals(4, rows("messages", "is_delivered=1").size());
        assertNull(text(app.getString(R.string.message_not_sent)));
    }
}
