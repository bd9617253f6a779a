package kz.garravan.domain.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.domain.remote.EventApi;
import kz.garravan.provider.EventVisitorsContract;
import kz.garravan.util.PermissionUtils;

/**
 * Invites one stored visitor of an event again, the counterpart of CancelVisitorsLoader. The
 * server gets the full invite list with the visitor added, and the local row becomes SEND.
 */
public class SendInviteLoader extends BaseProfileLoader {

    private static final String TAG = SendInviteLoader.class.getSimpleName();

    private ContentResolver resolver;

    private EventApi repository;

    private long eventId;
    private long visitorId;

    public SendInviteLoader(Context context, long eventId, long visitorId) {
        super(context);
        Log.d(TAG, "eventId=" + eventId + " visitorId=" + visitorId);
        this.eventId = eventId;
        this.visitorId = visitorId;
        this.repository = new EventApi(context);
        this.resolver = context.getContentResolver();
    }

    /**
     * Returns the user ids, as Long values, of the event's visitors in state SEND or OK.
     */
    public List queryLocalVisitors(long eventId) {
        List visitorsId = new ArrayList();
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
     * True once the invites are sent and the row updated; false on any failure, after
     * handleException. The local row changes only after the request succeeds.
     */
    public Boolean sendInvite() {
        try {
            List localVisitors = queryLocalVisitors(eventId);
            if (!localVisitors.contains(Long.valueOf(visitorId))) {
                localVisitors.add(Long.valueOf(visitorId));
            }
            Log.d(TAG, "send visitors " + localVisitors);
            repository.sendInvites(eventId, PermissionUtils.toLongArray(localVisitors));

            ContentValues values = new ContentValues();
            values.put("visitor_state", "SEND");
            resolver.update(EventVisitorsContract.CONTENT_URI, values, "visitor_event_id=? AND visitor_user_id=?", new String[]{String.valueOf(eventId), String.valueOf(visitorId)});

            return true;
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }

    @Override
    public Object loadInBackground() {
        return sendInvite();
    }
}
