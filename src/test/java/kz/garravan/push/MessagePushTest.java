/*
 * Robolectric tests of how the app takes new-message pushes. Setup registers both members, gives
 * Bob's profile a surname and gender and keeps a message client with Bob's token, then signs Ann
 * in. The push helpers send a real message through Bob's client and then deliver a MESSAGES_NEW
 * push carrying its id, text, date and Bob's details. The stored rows can therefore be matched
 * with the server. Tests check the messages and dialogs tables, the notification, delivery into a
 * chat in front, the kept send time, and that unknown push types change nothing.
 */
package kz.garravan.push;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.os.Vibrator;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;

import kz.garravan.domain.model.MessagePost;
import kz.garravan.domain.model.MessageResponse;
import kz.garravan.domain.model.Profile;
import kz.garravan.domain.remote.MessageApi;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.host.Host;
import kz.garravan.support.Members;
import kz.garravan.ui.activity.MessagesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New-message pushes: stored, notified, and taken by the chat when it is in front. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushTest {

    /**
     * Id under which the message notification is posted; it is looked up with Pushes.notification.
     */
    private static final int MESSAGE_NOTIFICATION = 0x7ffffffe;
    /**
     * Pattern of the push's message_date; the date test parses its expected time with the same
     * pattern.
     */
    private static final SimpleDateFormat SERVER_DATE = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    private final Context app = RuntimeEnvironment.getApplication();
    private long ann;
    private long bob;
    /** Bob's own client (it keeps his token), for messages he sends while Ann is signed in. */
    private MessageApi bobsMessages;

    @Before
    public void members() throws Exception {
        Members.freshServer();
        Members.register("ann@example.com", "Ann");
        Members.register("bob@example.com", "Bob");
        ann = Members.account("ann@example.com");
        bob = Members.account("bob@example.com");
        // Bob signed in last, so this reads and saves Bob's profile; the surname and gender set
        // here match what the push below sends.
        Profile profile = new UserDataClient(app).getOwnProfile();
        profile.setSurname("Brown");
        profile.setGender(1);
        new UserDataClient(app).saveProfile(profile);
        // Created before the switch to Ann, so it keeps sending as Bob.
        bobsMessages = new MessageApi(app);
        Members.switchTo("ann@example.com");
    }

    private MessageResponse push(String text) {
        // The message is really sent first so that the pushed id exists on the server, and the
        // push reuses the server's date in SERVER_DATE form.
        MessageResponse sent = bobsMessages.sendMessage(new MessagePost(text, ann));
        push(sent.getMessageId(), text, SERVER_DATE.format(sent.getMessageDate()));
        return sent;
    }

    private void push(long messageId, String text, String date) {
        Pushes.deliver("MESSAGES_NEW", "message_id", "" + messageId, "message_text", text, "message_date", date,
                "sender_user_id", "" + bob, "name", "Bob", "surname", "Brown", "photo", "", "gender", "1");
    }

    @Test
    public void newMessageIsStoredAndNotifiedAndTheNextOneGoesToTheOpenChat() throws Exception {
        MessageResponse sent = push("Hello Ann");

        ContentValues message = Members.rows("messages", "message_id=?", "" + sent.getMessageId()).get(0);
        assertEquals("Hello Ann", message.getAsString("message_text"));
        assertEquals(bob, (long) message.getAsLong("user_id"));
        // The dialog row for Bob must carry the pushed text as its last message and his name from
        // the push.
        ContentValues dialog = Members.rows("dialogs", "dialogs.user_id=?", "" + bob).get(0);
        assertEquals("Hello Ann", dialog.getAsString("last_message_text"));
        assertEquals("Bob", dialog.getAsString("name"));
        // The sender's photo loads in the background before the notification shows.
        Host.waitFor(() -> Pushes.notification(MESSAGE_NOTIFICATION) != null);
        Notification n = Pushes.notification(MESSAGE_NOTIFICATION);
        assertEquals("Bob Brown", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello Ann", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Ann opens the chat from the notification; Bob's next message goes to the chat in front.
        Pushes.tap(n.contentIntent);
        assertTrue(Host.top() instanceof MessagesActivity);
        // Cleared here so that the empty list below can only mean the second push posted no
        // notification.
        Pushes.cancelAll();
        MessageResponse next = push("Are you there?");

        assertTrue(Pushes.notifications().isEmpty());
        // With the chat in front, the push vibrates for 500 ms instead of notifying.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, Members.rows("messages", "message_id=?", "" + next.getMessageId()).size());
        ListView chat = (ListView) Host.top().findViewById(android.R.id.list);
        // The open chat must list both messages, the first one and this new one.
        Host.waitFor(() -> chat.getAdapter().getCount() == 2);
        // The open chat marks it read on the server.
        assertFalse(Members.server("/dialogs").get(0).getAsJsonObject().get("has_unreaded").getAsBoolean());
    }

    @Test
    public void theMessageKeepsTheTimeItWasSentAt() throws Exception {
        MessageResponse sent = bobsMessages.sendMessage(new MessagePost("Lunch?", ann));
        // The push's date is a fixed time unrelated to the message's real send time.
        push(sent.getMessageId(), "Lunch?", "15.06.2025 12:05:00");

        // The stored message date and the dialog's last message date must equal the pushed time in
        // ms, not the time the push arrived; both sides use SERVER_DATE in the default time zone.
        long noon = SERVER_DATE.parse("15.06.2025 12:05:00").getTime();
        assertEquals(noon, (long) Members.rows("messages", null).get(0).getAsLong("message_date"));
        assertEquals(noon, (long) Members.rows("dialogs", null).get(0).getAsLong("last_message_date"));
    }

    @Test
    public void aPushOfAnUnknownTypeChangesNothingAndReleasesTheWakeLock() throws Exception {
        // One push of a type the app does not handle, and one with no type extra at all, since
        // deliver adds none for null.
        Pushes.deliver("FRIENDS_NEW", "user_id", "" + bob);
        Pushes.deliver(null, "message_text", "no type");

        assertTrue(Members.rows("messages", null).isEmpty());
        assertTrue(Members.rows("dialogs", null).isEmpty());
        assertTrue(Pushes.notifications().isEmpty());
        // Even for a push it ignores, the receiver must release its latest wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
