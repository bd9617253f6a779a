/*
 * Exercises the app's content provider directly through a ContentResolver, with no server:
 * triggers that keep each dialog's newest message, deletes that cascade from a route to its
 * companions, request views split by type and status, and the URIs that inserts return. Rows are
 * built with ContentValues and read back with DataCase's text, first and rows helpers.
 */
package kz.garravan.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.garravan.provider.CompanionsContract;
import kz.garravan.provider.DialogsContract;
import kz.garravan.provider.FriendsContract;
import kz.garravan.provider.MessagesContract;
import kz.garravan.provider.ProfilesContract;
import kz.garravan.provider.RequestsContract;
import kz.garravan.provider.RouteContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The content provider and its schema, as the sync jobs use them (no server involved). */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest extends DataCase {

    /**
     * Resolver for the same application context that DataCase's read helpers query.
     */
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Replaces DataCase's setup with nothing, so these tests start no server.
     */
    @Override
    public void server() {
    }

    /**
     * message_date is the id times 1000, so a higher id is always newer: message 11 gets 11000 and
     * message 10 gets 10000. All rows in the test belong to user 5's dialog.
     */
    private Uri message(long userId, long messageId, String text) {
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        v.put("message_id", messageId);
        v.put("message_text", text);
        v.put("message_date", messageId * 1000);
        return resolver.insert(MessagesContract.CONTENT_URI, v);
    }

    /** The messages triggers make the dialog and keep its newest message through insert, update and delete. */
    @Test
    public void dialogFollowsNewestMessage() {
        message(5, 10, "first");
        // The first insert alone creates user 5's dialog row, with this message as its last one.
        assertEquals("first", text(DialogsContract.dialogUriById(5L), "last_message_text"));
        message(5, 11, "second");
        assertEquals("second", text(DialogsContract.dialogUriById(5L), "last_message_text"));
        ContentValues read = new ContentValues();
        read.put("readed", 1);
        // Marks message 11, the newest, as read. The dialog's last_message_readed follows it and
        // comes back as the text "1".
        resolver.update(MessagesContract.messageUri("11"), read, null, null);
        assertEquals("1", text(DialogsContract.dialogUriById(5L), "last_message_readed"));
        // Deleting the newest message makes the dialog fall back to message 10.
        resolver.delete(MessagesContract.messageUri("11"), null, null);
        assertEquals("first", text(DialogsContract.dialogUriById(5L), "last_message_text"));
    }

    /** Deleting a route deletes its companions (foreign keys are on). */
    @Test
    public void companionsGoWithTheirRoute() {
        ContentValues route = new ContentValues();
        route.put("route_id", 7);
        route.put("route_owner_id", 1);
        route.put("member_request_id", 0);
        // The insert answers with a URI built from route_id 7, not from an internal row number.
        assertEquals(RouteContract.buildRouteUri("7"), resolver.insert(RouteContract.routesUri, route));
        ContentValues companion = new ContentValues();
        companion.put("companion_route_id", 7);
        companion.put("companion_user_id", 2);
        resolver.insert(CompanionsContract.CONTENT_URI, companion);
        assertEquals(1, rows(CompanionsContract.routeCompanionsUri("7")).size());
        // Deleting the route leaves no companions for it, with no separate delete issued for them.
        resolver.delete(RouteContract.buildRouteUri("7"), null, null);
        assertTrue(rows(CompanionsContract.routeCompanionsUri("7")).isEmpty());
    }

    /**
     * All requests belong to user 3. status_name is derived from the status, for example "s1" for
     * status 1.
     */
    private void request(long id, String type, int status) {
        ContentValues v = new ContentValues();
        v.put("request_id", id);
        v.put("user_id", 3);
        v.put("request_type", type);
        v.put("status_id", status);
        v.put("status_name", "s" + status);
        assertEquals(RequestsContract.requestUri(id), resolver.insert(RequestsContract.CONTENT_URI, v));
    }

    /** Incoming, outgoing and archived requests are told apart by type and state, for reading and deleting. */
    @Test
    public void requestViews() {
        // Four rows: a recipient and a sender with status 1, then statuses 4 and 2. Incoming
        // returns id 1 and outgoing id 2, leaving two rows for the archived view.
        request(1, "recipient", 1);
        request(2, "sender", 1);
        request(3, "recipient", 4);
        request(4, "sender", 2);
        assertEquals(1, first(RequestsContract.incomingRequestsUri(), "request_id"));
        assertEquals(2, first(RequestsContract.outgoingRequestsUri(), "request_id"));
        assertEquals(2, rows(RequestsContract.archivedRequestsUri()).size());
        // Deleting through the incoming view removes only request 1, so three of the four rows
        // remain.
        resolver.delete(RequestsContract.incomingRequestsUri(), null, null);
        assertEquals(3, rows(RequestsContract.CONTENT_URI).size());
    }

    /** Profile and friend inserts answer with the uri that reads the row back. */
    @Test
    public void insertedRowsReadBackByTheirUri() {
        ContentValues profile = new ContentValues();
        profile.put("user_id", 9);
        profile.put("name", "Ann");
        // The returned URI is enough to read the profile's name back.
        Uri p = resolver.insert(ProfilesContract.CONTENT_URI, profile);
        assertEquals("Ann", text(p, "name"));
        ContentValues friend = new ContentValues();
        friend.put("friend_user_id", 9);
        // The friend insert answers with the URI keyed by friend_user_id 9. Reading it yields the
        // name stored in profile 9, so the friend view takes the name from the profiles table.
        Uri f = resolver.insert(FriendsContract.CONTENT_URI, friend);
        assertEquals(FriendsContract.friendUri("9"), f);
        assertEquals("Ann", text(f, "name"));
    }
}
