/*
 * Invites a set of friends to an event and mirrors the invitations locally. It merges the event's
 * current SEND or OK invitees with the new friend ids and sends that full list to the server. It
 * builds one SEND visitor row per matching friend from the friends provider and inserts all of
 * them in a single batch after the server call returns. The EventVisitor objects built along the
 * way are the result, returned even after a failure with whatever was built before it.
 */
package kz.garravan.domain.loader;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.domain.model.EventVisitor;
import kz.garravan.domain.remote.EventApi;
import kz.garravan.provider.EventVisitorsContract;
import kz.garravan.provider.EventsContract;
import kz.garravan.provider.FriendsContract;
import kz.garravan.util.PermissionUtils;

public class VisitorSyncLoader extends BaseProfileLoader {

    private static final String TAG = VisitorSyncLoader.class.getSimpleName();

    private ContentResolver resolver;

    private EventApi repository;

    private List visitors;

    private long eventId;

    /**
     * friendIds holds the user ids of the friends to invite; its elements go into the SQL IN list
     * and are also appended to the ids sent to the server.
     */
    public VisitorSyncLoader(Context context, long eventId, List friendIds) {
        super(context);
        this.eventId = eventId;
        this.visitors = friendIds;
        this.repository = new EventApi(context);
        this.resolver = context.getContentResolver();
    }

    /**
     * Returns the ids of this event's visitor rows whose state is SEND or OK, the same query that
     * CancelVisitorsLoader uses.
     */
    public List queryLocalVisitors(long eventId) {
        List visitorsId = new ArrayList();
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(EventVisitorsContract.CONTENT_URI, new String[]{"visitor_user_id"}, "visitor_event_id=? AND (visitor_state=? OR visitor_state=?)", new String[]{String.valueOf(eventId), "SEND", "OK"}, null);

            while (cursor.moveToNext()) {
                visitorsId.add(cursor.getLong(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return visitorsId;
    }

    /**
     * Maps the server event id to the local _id of its row in the events provider by reading the
     * first row returned; the result becomes _visitor_event_id on each inserted visitor row.
     */
    public Long queryEventId(long eventId) {
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(EventsContract.CONTENT_URI, new String[]{"_id"}, "event_id=?", new String[]{String.valueOf(eventId)}, null);

            cursor.moveToFirst();

            return cursor.getLong(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List syncVisitors() {
        Log.d(TAG, "loadInBackground");
        List data = new ArrayList();
        Cursor cursor = null;
        try {
            Thread.sleep(500);
            List localVisitors = queryLocalVisitors(eventId);
            Log.d(TAG, "getLocalVisitorsId " + localVisitors);
            // For local ids [3, 4] and friendIds [8], the ids sent are [3, 4, 8].
            localVisitors.addAll(visitors);
            Log.d(TAG, "send visitors " + localVisitors);
            final long eventKey = queryEventId(eventId);

            ArrayList<ContentProviderOperation> batch = new ArrayList();

            ContentResolver resolver = getContext().getContentResolver();

            // With friendIds [8, 12], the selection reads friend_user_id IN (8,12), since
            // TextUtils.join calls toString on each id.
            String selection = "friend_user_id IN (" + TextUtils.join(",", visitors) + ")";
            cursor = resolver.query(FriendsContract.CONTENT_URI, null, selection, null, "friends._id DESC");

            while (cursor.moveToNext()) {
                EventVisitor visitor = new EventVisitor();
                visitor.setUserId(cursor.getLong(cursor.getColumnIndex("friend_user_id")));
                Log.d(TAG, "new visitor " + visitor.getUserId());
                visitor.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
                visitor.setName(cursor.getString(cursor.getColumnIndex("name")));
                visitor.setSurname(cursor.getString(cursor.getColumnIndex("surname")));
                visitor.setPhoto1(cursor.getString(cursor.getColumnIndex("photo_1")));
                visitor.setPhoto2(cursor.getString(cursor.getColumnIndex("photo_2")));
                visitor.setPhoto3(cursor.getString(cursor.getColumnIndex("photo_3")));
                visitor.setState("SEND");

                data.add(visitor);

                // Each insert takes the values that toContentValues builds for the server event
                // id, plus the local event key, so the new row points at both.
                ContentProviderOperation operation = ContentProviderOperation.newInsert(EventVisitorsContract.CONTENT_URI).withValues(
                        visitor.toContentValues(eventId)).withValue("_visitor_event_id", Long.valueOf(eventKey)).build();
                batch.add(operation);
            }

            // The server call precedes applyBatch, so when it throws, no local rows are inserted,
            // yet data already holds the built visitors and is still returned.
            repository.sendInvites(eventId, PermissionUtils.toLongArray(localVisitors));

            if (!batch.isEmpty()) {
                // The batch goes to the "kz.garravan" authority in one call.
                resolver.applyBatch("kz.garravan", batch);
            }
        } catch (Exception e) {
            handleException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    @Override
    public Object loadInBackground() {
        return syncVisitors();
    }
}
