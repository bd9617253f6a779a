package kz.garravan.data;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import kz.garravan.domain.loader.FriendSearchLoader;
import kz.garravan.domain.model.Friend;
import kz.garravan.provider.DialogsContract;
import kz.garravan.provider.FriendsContract;
import kz.garravan.provider.MessagesContract;
import kz.garravan.service.SyncRestService;
import kz.garravan.support.Members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessagesFriendsSyncTest extends DataCase {

    /** Queues a message row as the chat screen does and lets the queue delivery send it. */
    private void send(long to, String text) {
        ContentValues v = new ContentValues();
        v.put("user_id", to);
        v.put("message_text", text);
        v.put("message_date", System.currentTimeMillis());
        v.put("type", 1);
        v.put("is_delivered", 0);
        app.getContentResolver().insert(MessagesContract.CONTENT_URI, v);
        assertEquals(0, run(SyncRestService.messageQueueIntent(app, reply, "send", to)));
    }

    /** Queued delivery, dialogs, paged loading, mark read, delete messages, delete the dialog. */
    @Test
    public void conversation() {
        long ann = member("ann@example.com", "Ann");
        long bob = member("bob@example.com", "Bob");
        send(ann, "one");
        send(ann, "two");
        send(ann, "three");
        assertTrue(rows(MessagesContract.CONTENT_URI, "is_delivered=0").isEmpty());
        assertEquals("three", text(DialogsContract.dialogUriById(ann), "last_message_text"));

        Members.account("ann@example.com");
        app.getContentResolver().delete(MessagesContract.CONTENT_URI, null, null);
        assertEquals(0, run(SyncRestService.loadDialogsIntent(app, reply, "dialogs")));
        assertEquals("three", text(DialogsContract.dialogUriById(bob), "last_message_text"));
        assertEquals("Bob", text(uri("profiles/" + bob), "name"));

        assertEquals(0, run(SyncRestService.loadMessagesPartIntent(app, reply, "load", bob, 0, 2, true)));
        assertEquals(2, reply.data.getInt("count"));
        assertEquals(0, run(SyncRestService.loadMessagesPartIntent(app, reply, "more", bob, 2, 2, false)));
        assertEquals(1, reply.data.getInt("count"));
        List<ContentValues> mine = rows(MessagesContract.messageUriForUser(bob));
        assertEquals(3, mine.size());

        long newest = 0;
        for (ContentValues m : mine) {
            newest = Math.max(newest, m.getAsLong("message_id"));
        }
        assertEquals(0, run(SyncRestService.setMessageReadIntent(app, reply, "read", newest)));
        assertEquals(1, rows(MessagesContract.CONTENT_URI, "readed=1 AND message_id=?", "" + newest).size());

        long rowId = mine.get(0).getAsLong("_id");
        assertEquals(0, run(SyncRestService.removeMessagesIntent(app, reply, "remove", new long[]{rowId})));
        assertEquals(2, rows(MessagesContract.CONTENT_URI, "user_id=?", "" + bob).size());
        assertEquals(0, run(SyncRestService.loadMessagesPartIntent(app, reply, "load", bob, 0, 20, true)));
        assertEquals(2, reply.data.getInt("count"));

        assertEquals(0, run(SyncRestService.removeDialogsIntent(app, reply, "drop", bob)));
        assertTrue(rows(DialogsContract.dialogUriById(bob)).isEmpty());
        assertEquals(0, run(SyncRestService.loadDialogsIntent(app, reply, "dialogs")));
        assertTrue(rows(DialogsContract.dialogUriById(bob)).isEmpty());
    }

    /** A member found by the friend search is added, then removed. */
    @Test
    public void friends() {
        long bob = member("bob@example.com", "Bob");
        member("ann@example.com", "Ann");
        List<Friend> found = new FriendSearchLoader(app, "bob").searchFriends();
        assertEquals(1, found.size());
        assertEquals(0, run(SyncRestService.addFriendIntent(app, reply, "add", found.get(0))));
        assertEquals(1, rows(FriendsContract.friendUri("" + bob)).size());
        assertEquals("Bob", text(uri("profiles/" + bob), "name"));
        assertEquals(0, run(SyncRestService.friendsRemoveIntent(app, reply, "remove", bob)));
        assertTrue(rows(FriendsContract.CONTENT_URI).isEmpty());
    }
}
