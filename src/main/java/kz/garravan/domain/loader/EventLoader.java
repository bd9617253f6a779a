package kz.garravan.domain.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventPhoto;
import kz.garravan.domain.model.EventVisitor;
import kz.garravan.domain.sync.EventSync;
import kz.garravan.provider.EventPhotosContract;
import kz.garravan.provider.EventVisitorsContract;

/**
 * Loads one event, by its server id, with its photos and visitors. Unless fromCache is set, the
 * event is first synced from the server into the local tables; a cached load falls back to the
 * server when the event is not stored yet. The event is always read back from the local tables,
 * so photos and visitors are arrays, never null.
 */
public class EventLoader extends BaseProfileLoader {
    private static final String TAG = EventLoader.class.getSimpleName();

    private long eventId;
    private boolean fromCache;

    public EventLoader(Context context, long eventId, boolean fromCache) {
        super(context);
        Log.d(TAG, "EventLoader eventId=" + eventId + " fromCache=" + fromCache);
        this.eventId = eventId;
        this.fromCache = fromCache;
    }

    @Override
    public Object loadInBackground() {
        return loadEvent();
    }

    /**
     * Null when the event is neither stored nor loadable; a failed sync sets the error flags.
     */
    public Event loadEvent() {
        Event event = null;
        try {
            EventSync eventSync = new EventSync(getContext());

            if (fromCache) {
                event = eventSync.getLocalEvent(eventId);
            }

            if (event == null) {
                eventSync.syncEvent(eventId);
                handleStatus(eventSync);
                event = eventSync.getLocalEvent(eventId);
            }

            if (event != null) {
                event.setPhotos(queryPhotos());
                event.setVisitors(queryVisitors());
            }
        } catch (Exception e) {
            handleException(e);
        }
        return event;
    }

    private EventPhoto[] queryPhotos() {
        List<EventPhoto> photos = new ArrayList<EventPhoto>();
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(EventPhotosContract.CONTENT_URI, null, "photo_event_id=?", new String[]{String.valueOf(eventId)}, "photo_id ASC");
            while (cursor.moveToNext()) {
                photos.add(new EventPhoto(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos.toArray(new EventPhoto[photos.size()]);
    }

    private EventVisitor[] queryVisitors() {
        List<EventVisitor> visitors = new ArrayList<EventVisitor>();
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(EventVisitorsContract.CONTENT_URI, null, "visitor_event_id=?", new String[]{String.valueOf(eventId)}, null);
            while (cursor.moveToNext()) {
                visitors.add(new EventVisitor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return visitors.toArray(new EventVisitor[visitors.size()]);
    }
}
