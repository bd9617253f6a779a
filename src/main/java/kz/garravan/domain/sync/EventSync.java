/*
 * Copies server events, with their photos and visitors, into the local event, photo and visitor
 * tables. syncEvents and syncEvent load events from EventApi and compare them with ids read by the
 * private query helpers. For each table they queue an update for rows already stored, an insert
 * for new ones and a delete for stored rows the server no longer returns. Event operations are
 * queued first, so photo and visitor inserts for a new event can take its row id by back
 * reference. Each list goes through one applyBatch on the "kz.garravan" authority before counts
 * are added to the inherited syncResult stats.
 */
package kz.garravan.domain.sync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventPhoto;
import kz.garravan.domain.model.EventVisitor;
import kz.garravan.domain.remote.EventApi;
import kz.garravan.provider.EventPhotosContract;
import kz.garravan.provider.EventVisitorsContract;
import kz.garravan.provider.EventsContract;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * Uses getContentResolver, getContext, tag, syncResult and handleException from BaseSyncAdapter;
 * each sync method builds its own operation list, so calls share no state beyond those inherited
 * members.
 */
public class EventSync extends BaseSyncAdapter {

    /**
     * Used by syncEvent only; syncEvents creates its own EventApi on each call.
     */
    private EventApi eventRepository;

    public EventSync(Context context) {
        super(context);
        eventRepository = new EventApi(context);
    }

    /**
     * The request factory goes only to the superclass; the EventApi here is built from the context
     * alone.
     */
    public EventSync(Context context, HttpComponentsClientHttpRequestFactory requestFactory){
        super(context, requestFactory);
        eventRepository = new EventApi(context);
    }

    /**
     * @param eventId серверный ид эвента
     * @return локальный _id эвента или -1, если эвента нет в локальной БД
     */
    private Long findLocalEventId(Long eventId){
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    EventsContract.CONTENT_URI,
                    new String[]{"_id"},
                    "event_id=?", new String[]{String.valueOf(eventId)}, null);

            // Only the first matching row is read; when no row matches, -1 is returned, and
            // syncEvent treats any value above -1 as an event that already exists.
            return (cursor.moveToFirst())?cursor.getLong(0):-1l;

        } finally {
            // Runs on both return paths and when the query throws, so the cursor is closed in
            // every case.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     *
     * @param onlyMine true - эвенты не в состоянии OUT, false - только эвенты в состоянии OUT
     * @return Карта event_id -> локальный _id эвента
     */
    private Map getLocalEventIdMap(boolean onlyMine) {
        // Build hash of eventId -> local row id
        Cursor c = null;
        // Keys are server event_id values (column 1) and values are local _id values (column 0);
        // syncEvents removes each key it matches, so any key left over marks an event to delete.
        Map localEvents = new HashMap();
        try {
            String selection = "";
            // The two selections split the rows that have an event_id by the OUT state, so each
            // sync touches only its own half; for example, a run with onlyMine=false never queues
            // a delete for an event whose state is not OUT.
            if(onlyMine){
                selection = "event_id IS NOT NULL "
                        + " AND event_state!='OUT'";
            }else{
                selection = "event_id IS NOT NULL "
                        + " AND event_state='OUT'";
            }

            c = getContentResolver().query(
                    EventsContract.CONTENT_URI,
                    new String[]{"_id", "event_id"},
                    selection, null, "events.event_id DESC");

            while (c.moveToNext()) {
                // If two rows share an event_id, the later row read overwrites the earlier one's
                // _id.
                localEvents.put(c.getLong(1), c.getLong(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return localEvents;
    }

    /**
     * Найти локальные иды фото для эвента
     * @param eventId
     * @return список идов photo_id
     */
    private List getLocalPhotosIds(long eventId) {
        Log.d(tag, "getLocalPhotosIds " + eventId);
        Cursor c = null;
        // Holds photo_id values in ascending order for rows whose photo_event_id equals the server
        // event id; callers remove matched ids from it.
        List localIds = new ArrayList();
        try {
            c = getContentResolver().query(
                    EventPhotosContract.CONTENT_URI,
                    new String[]{"photo_id"},
                    "photo_event_id=?",
                    new String[]{String.valueOf(eventId)},
                    "photo_id ASC");

            while (c.moveToNext()) {
                localIds.add(c.getLong(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return localIds;
    }

    /**
     * Найти локальных посетителей для эвента
     * @param eventId
     * @return список идов посетителей
     */
    private List getLocalVisitorsIds(long eventId) {
        // Holds visitor_user_id values for the given server event id; callers remove matched ids
        // and delete whatever is left.
        List localIds = new ArrayList();
        Cursor c = null;
        try {
            c = getContentResolver().query(
                    EventVisitorsContract.CONTENT_URI,
                    new String[]{"visitor_user_id"},
                    "visitor_event_id=?",
                    new String[]{String.valueOf(eventId)}, null);

            while (c.moveToNext()) {
                localIds.add(c.getLong(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return localIds;
    }

    /**
     * Reconciles the whole partition chosen by onlyMine in three passes over the loaded list
     * (events, photos, visitors), then applies every queued operation in one batch.
     */
    public void syncEvents(boolean onlyMine) {
        int inserts = 0;
        int deletes = 0;
        int updates = 0;
        EventApi eventApi = new EventApi(getContext());
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        try {
            List<Event> loadedEvents;
            // The same flag selects the local partition below, so server and local sets are
            // compared like for like.
            if(onlyMine){
                loadedEvents = eventApi.loadMyAll();
            }else {
                loadedEvents = eventApi.loadAll();
            }

            Map<Long, Long> localEventsIds = getLocalEventIdMap(onlyMine);
            // Maps a position in loadedEvents to the local _id of an event that is already stored;
            // positions of new events are absent.
            Map<Integer, Long> updateEventsMap = new HashMap<Integer, Long>();

            Event event;
            // This loop adds exactly one operation per loaded event to an empty list, so operation
            // index i always belongs to loadedEvents.get(i); the back references in the later
            // passes depend on that order.
            for (int i = 0; i < loadedEvents.size(); i++) {
                event = loadedEvents.get(i);
                Log.d(tag, "syncEvents eventid= " + event.getEventId() + " datetime=" + event.getDatetime());
                if (localEventsIds.containsKey(event.getEventId())) {
                    // The update matches rows by event_id through a literal built from the id
                    // rather than a bound argument.
                    operations.add(
                            ContentProviderOperation.newUpdate(EventsContract.CONTENT_URI)
                                    .withValues(event.toContentValues())
                                    .withSelection(
                                            "event_id="
                                                    + event.getEventId(), null).build());
                    updates++;
                    updateEventsMap.put(i, localEventsIds.get(event.getEventId()));
                    // Removing the matched key leaves only the events the server did not return.
                    localEventsIds.remove(event.getEventId());
                } else {
                    operations.add(ContentProviderOperation
                            .newInsert(EventsContract.CONTENT_URI)
                            .withValues(event.toContentValues()).build());
                    inserts++;
                }
            }

            // Удаляем эвенты, которых нет на сервере, они проставлены
            // как отсутствующие в списке и остались в наборе locals
            for (Long localEventId : localEventsIds.keySet()) {
                // Each leftover map key, which is a server event_id, is passed to
                // EventsContract.eventUri to build the delete.
                operations.add(ContentProviderOperation
                        .newDelete(
                                EventsContract.eventUri(localEventId))
                        .build());
                deletes++;
            }

            Log.d(tag, "Inserts="+inserts+" updates="+updates+" deletes="+deletes);
            Log.d(tag, "updatemap = "+updateEventsMap);
            {
                // Example: loaded [A stored with _id 7, B new] queues op 0 update A and op 1
                // insert B; a new photo of A gets _photo_event_id 7 from updateEventsMap, while a
                // photo of B takes the id from op 1's result.
                for (int i = 0; i < loadedEvents.size(); i++) {
                    event = loadedEvents.get(i);
                    // Local photos are looked up by the server event id, not by the local _id.
                    List<Long> localPhotoIds = getLocalPhotosIds(event.getEventId());
                    Log.d(tag, "getLocalPhotosIds "+localPhotoIds);
                    if(event.getPhotos()!=null) {
                        for (EventPhoto photo : event.getPhotos()) {
                            // A photo found here is updated and dropped from the list, so what
                            // remains at the end are photos the server no longer has.
                            if (localPhotoIds.contains(photo.getPhotoId())) {
                                operations.add(
                                        ContentProviderOperation.newUpdate(EventPhotosContract.CONTENT_URI)
                                                .withValues(photo.toContentValues(event.getEventId() ))
                                                .withSelection("photo_event_id=?"
                                                                + " AND photo_id=?",
                                                        new String[]{String.valueOf(event.getEventId()),
                                                        String.valueOf(photo.getPhotoId())}).build());
                                updates++;
                                localPhotoIds.remove(photo.getPhotoId());
                            } else {
                                // A back reference to an update would yield a row count rather
                                // than an id, so events that are already stored supply their known
                                // local _id instead.
                                if (updateEventsMap.containsKey(i)) {
                                    // Это означает, что эвент уже существует в локальной БД
                                    operations.add(ContentProviderOperation
                                            .newInsert(EventPhotosContract.CONTENT_URI)
                                            .withValues(photo.toContentValues(event.getEventId() ))
                                            .withValue("_photo_event_id", updateEventsMap.get(i))
                                            .build());
                                    inserts++;
                                } else {
                                    operations.add(ContentProviderOperation
                                            .newInsert(EventPhotosContract.CONTENT_URI)
                                            .withValues(photo.toContentValues(event.getEventId() ))
                                            .withValueBackReference("_photo_event_id", i)
                                            .build());
                                    inserts++;
                                }
                            }
                        }
                    }
                    //Удаляем фотки, которых нет на сервере
                    for (Long photoId :localPhotoIds){
                        // Each delete is limited to this event and one photo id, so photos of
                        // other events are untouched.
                        operations.add(ContentProviderOperation
                                .newDelete(EventPhotosContract.CONTENT_URI)
                                .withSelection("photo_event_id=?"
                                                + " AND photo_id=?",
                                        new String[]{String.valueOf(event.getEventId()),
                                                String.valueOf(photoId) }).build());
                        deletes++;
                    }
                }
            }

            Log.d(tag, "With photos Inserts="+inserts+" updates="+updates+" deletes="+deletes);

            {
                // Same scheme as the photo pass, keyed by visitor_user_id and linked through
                // _visitor_event_id.
                for (int i = 0; i < loadedEvents.size(); i++) {
                    event = loadedEvents.get(i);
                    List<Long> localVisitorIds = getLocalVisitorsIds(event.getEventId());
                    Log.d(tag, "getLocalVisitorsIds "+localVisitorIds);
                    if(event.getVisitors()!=null) {
                        for (EventVisitor visitor : event.getVisitors()) {
                            if (localVisitorIds.contains(visitor.getUserId())) {
                                operations.add(
                                        ContentProviderOperation.newUpdate(EventVisitorsContract.CONTENT_URI)
                                                .withValues(visitor.toContentValues(event.getEventId()))
                                                .withSelection("visitor_event_id=?"
                                                                + " AND visitor_user_id=?",
                                                        new String[]{String.valueOf(event.getEventId()),
                                                        String.valueOf(visitor.getUserId())}).build());
                                updates++;
                                localVisitorIds.remove(visitor.getUserId());
                            } else {
                                // Stored events supply their local _id here, for the same reason
                                // as in the photo pass.
                                if (updateEventsMap.containsKey(i)) {
                                    // Это означает, что эвент уже существует в локальной БД
                                    operations.add(ContentProviderOperation
                                            .newInsert(
                                                    EventVisitorsContract.CONTENT_URI)
                                            .withValues(visitor.toContentValues(event.getEventId()))
                                            .withValue("_visitor_event_id", updateEventsMap.get(i))
                                            .build());
                                    inserts++;
                                } else {
                                    operations.add(ContentProviderOperation
                                            .newInsert(
                                                    EventVisitorsContract.CONTENT_URI)
                                            .withValues(visitor.toContentValues(event.getEventId()))
                                            .withValueBackReference("_visitor_event_id", i).build());
                                    inserts++;
                                }
                            }
                        }
                    }
                    //Удаляем посетителей этого эвента, которых нет на сервере
                    for (long visitorUserId :localVisitorIds){
                        operations.add(
                                ContentProviderOperation
                                        .newDelete(EventVisitorsContract.CONTENT_URI)
                                        .withSelection("visitor_event_id=?"
                                                        + " AND visitor_user_id=?",
                                                new String[]{String.valueOf(event.getEventId()),
                                                        String.valueOf(visitorUserId)}).build());
                        deletes++;
                    }
                }
            }
            Log.d(tag, "With visitors Inserts="+inserts+" updates="+updates+" deletes="+deletes);

            // Stats are added only after applyBatch returns; an empty list skips the call and adds
            // no stats.
            if (!operations.isEmpty()) {
                getContentResolver().applyBatch("kz.garravan", operations);
                syncResult.stats.numDeletes+=deletes;
                syncResult.stats.numUpdates+=updates;
                syncResult.stats.numInserts+=inserts;
            }
        } catch (Exception e) {
            // A failure while loading, querying or applying lands here, and the counted operations
            // are recorded as skipped instead of as inserts, updates or deletes.
            handleException(e, syncResult);
            syncResult.stats.numSkippedEntries += inserts+updates+deletes;
        }


        Log.d(tag, "numIoExceptions=" + syncResult.stats.numIoExceptions + " numAuthExceptions=" + syncResult.stats.numAuthExceptions
                 + " numParseExceptions=" + syncResult.stats.numParseExceptions);
    }


    /**
     * Refreshes one event by server id with the same update, insert or delete rules, returning
     * false if any step throws.
     */
    public boolean syncEvent(long eventId){
        boolean succes = true;
        int inserts=0,updates=0,deletes=0;

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Event event;
        try {
            event = eventRepository.getEvent(eventId);
            // -1 means the event is not stored yet and will be inserted as operation 0.
            Long localEventId = findLocalEventId(eventId);
            Log.d(tag, "getLocalEventId "+localEventId);
            if(localEventId >-1){
                operations.add(
                        ContentProviderOperation.newUpdate(EventsContract.CONTENT_URI)
                                .withValues(event.toContentValues()).withSelection(
                                "event_id=?", new String[]{String.valueOf(eventId)}).build());
                updates++;
            }else{
                // Being the first operation, this insert sits at index 0, which the photo and
                // visitor back references below rely on.
                operations.add(ContentProviderOperation
                        .newInsert(EventsContract.CONTENT_URI)
                        .withValues(event.toContentValues()).build());
                inserts++;
            }
            Log.d(tag, "Route Inserts="+inserts+" updates="+updates+" deletes="+deletes);
            {
                List<Long> localPhotoIds = getLocalPhotosIds(event.getEventId());
                Log.d(tag, "getLocalPhotosIds "+localPhotoIds);
                if(event.getPhotos()!=null) {
                    for (EventPhoto photo : event.getPhotos()) {
                        if (localPhotoIds.contains(photo.getPhotoId())) {
                            operations.add(
                                    ContentProviderOperation.newUpdate(EventPhotosContract.CONTENT_URI)
                                            .withValues(photo.toContentValues(event.getEventId()))
                                            .withSelection("photo_event_id=?"
                                                            + " AND photo_id=?",
                                                    new String[]{String.valueOf(event.getEventId()),
                                                    String.valueOf(photo.getPhotoId())}).build());
                            updates++;
                            localPhotoIds.remove(photo.getPhotoId());
                        } else {
                            // When the event already exists its local _id is written directly;
                            // otherwise the id comes from operation 0's insert result.
                            if (localEventId >-1) {
                                // Это означает, что эвент уже существует в локальной БД
                                operations.add(ContentProviderOperation
                                        .newInsert(EventPhotosContract.CONTENT_URI)
                                        .withValues(photo.toContentValues(event.getEventId()))
                                        .withValue("_photo_event_id", localEventId)
                                        .build());
                                inserts++;
                            } else {
                                operations.add(ContentProviderOperation
                                        .newInsert(EventPhotosContract.CONTENT_URI)
                                        .withValues(photo.toContentValues(event.getEventId()))
                                        .withValueBackReference("_photo_event_id", 0)
                                        .build());
                                inserts++;
                            }
                        }
                    }
                }
                //Удаляем фотки
                for (Long photoId :localPhotoIds){
                    operations.add(ContentProviderOperation
                            .newDelete(EventPhotosContract.CONTENT_URI)
                            .withSelection("photo_event_id=?"
                                            + " AND photo_id=?",
                                    new String[]{String.valueOf(event.getEventId()),
                                     String.valueOf(photoId)}).build());
                    deletes++;
                }
            }

            {
                // Visitors are reconciled against the rows for this server event id; matched ids
                // are removed and the rest deleted.
                List<Long> localVisitorIds = getLocalVisitorsIds(event.getEventId());
                Log.d(tag, "getLocalVisitorsIds "+localVisitorIds);
                if(event.getVisitors()!=null) {
                    for (EventVisitor visitor : event.getVisitors()) {
                        if (localVisitorIds.contains(visitor.getUserId())) {
                            operations.add(
                                    ContentProviderOperation.newUpdate(EventVisitorsContract.CONTENT_URI)
                                            .withValues(visitor.toContentValues(event.getEventId()))
                                            .withSelection("visitor_event_id=?"
                                                            + " AND visitor_user_id=?",
                                                    new String[]{String.valueOf(event.getEventId()),
                                                    String.valueOf(visitor.getUserId())}).build());
                            updates++;
                            localVisitorIds.remove(visitor.getUserId());
                        } else {
                            // Same choice as for photos: the known local _id when stored, else a
                            // back reference to operation 0.
                            if (localEventId >-1) {
                                // Это означает, что эвент уже существует в локальной БД
                                operations.add(ContentProviderOperation
                                        .newInsert(
                                                EventVisitorsContract.CONTENT_URI)
                                        .withValues(visitor.toContentValues(event.getEventId()))
                                        .withValue("_visitor_event_id", localEventId)
                                        .build());
                                inserts++;
                            } else {
                                operations.add(ContentProviderOperation
                                        .newInsert(
                                                EventVisitorsContract.CONTENT_URI)
                                        .withValues(visitor.toContentValues(event.getEventId()))
                                        .withValueBackReference("_visitor_event_id", 0).build());
                                inserts++;
                            }
                        }
                    }
                }
                //Удаляем посетителей этого эвента, которых нет на сервере
                for (long visitorUserId :localVisitorIds){
                    operations.add(
                            ContentProviderOperation
                                    .newDelete(EventVisitorsContract.CONTENT_URI)
                                    .withSelection("visitor_event_id=?"
                                                    + " AND visitor_user_id=?",
                                            new String[]{String.valueOf(event.getEventId()),
                                                    String.valueOf(visitorUserId)}).build());
                    deletes++;
                }
            }
            Log.d(tag, "With visitors Inserts="+inserts+" updates="+updates+" deletes="+deletes);


            // The list always holds at least the event operation once the try block reaches this
            // point.
            if (!operations.isEmpty()) {
                getContentResolver().applyBatch("kz.garravan", operations);
                syncResult.stats.numDeletes+=deletes;
                syncResult.stats.numUpdates+=updates;
                syncResult.stats.numInserts+=inserts;
            }
        } catch (Exception e) {
            // Any exception, including a failed getEvent or applyBatch, makes the method return
            // false.
            succes = false;
            handleException(e, syncResult);
            syncResult.stats.numSkippedEntries += inserts+updates+deletes;
        }

        return succes;
    }

    /**
     * Reads a stored event by server id through the Event cursor constructor, returning null when
     * no row matches or any exception is logged.
     */
    public Event getLocalEvent(long eventId){

        Cursor c = null;
        Event event = null;
        try {
            // A null projection asks for all columns, which the Event cursor constructor reads
            // from.
            c = getContentResolver().query(
                    EventsContract.CONTENT_URI,
                    null,
                    "event_id=?",
                    new String[]{String.valueOf(eventId)},
                    null
            );

            if (c.moveToFirst()){
                event = new Event(c);
            }
        } catch (Exception e) {
            Log.e(tag, "getLocalEvent", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return event;
    }


}
