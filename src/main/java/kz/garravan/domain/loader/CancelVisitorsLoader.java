/*
 * Withdraws one visitor from an event. It reads the event's current invitees from the local
 * visitors provider, sends the server the full remaining list, and marks the withdrawn visitor's
 * local row as CANCEL. The server call comes first, so the row changes only after sendInvites
 * returns without throwing. The result is true on success and false after handleException on any
 * failure.
 */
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

public class CancelVisitorsLoader extends BaseProfileLoader {

    private static final String TAG = CancelVisitorsLoader.class.getSimpleName();

    private ContentResolver resolver;

    private EventApi repository;

    private long eventId;
    private long visitorId;

    public CancelVisitorsLoader(Context context, long eventId, long visitorId) {
        super(context);
        Log.d(TAG, "eventId=" + eventId + " visitorId=" + visitorId);
        this.eventId = eventId;
        this.visitorId = visitorId;
        this.repository = new EventApi(context);
        this.resolver = context.getContentResolver();
    }

    /**
     * Collects visitor_user_id from this event's rows whose state is SEND or OK, so rows already
     * in another state are left out of the list sent back.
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

    public Boolean cancelVisitors() {
        Log.d(TAG, "loadInBackground");
        try {
            Thread.sleep(500);
            List localVisitors = queryLocalVisitors(eventId);
            Log.d(TAG, "getLocalVisitorsId " + localVisitors);
            // Long.valueOf makes Java pick remove(Object) rather than remove(int index); for local
            // ids [5, 7, 9] and visitorId 7, the list sent becomes [5, 9]. If the id is absent,
            // the list is sent unchanged.
            localVisitors.remove(Long.valueOf(visitorId));
            Log.d(TAG, "send visitors " + localVisitors);
            repository.sendInvites(eventId, PermissionUtils.toLongArray(localVisitors));

            ContentValues values = new ContentValues();
            values.put("visitor_state", "CANCEL");
            resolver.update(EventVisitorsContract.CONTENT_URI, values, "visitor_event_id=? AND visitor_user_id=?", new String[]{String.valueOf(eventId), String.valueOf(visitorId)});

            return true;
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }

    @Override
    public Object loadInBackground() {
        return cancelVisitors();
    }
}
