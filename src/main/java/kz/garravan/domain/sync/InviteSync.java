/*
 * Brings the local invites table in line with the server's invite list. The sync reads the local
 * invite ids and loads every remote invite through EventApi. It builds one batch in which remote
 * ids already stored become updates, new ids become inserts, and local ids the server no longer
 * lists become deletes. The batch is applied in a single call.
 */
package kz.garravan.domain.sync;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.domain.model.EventInvite;
import kz.garravan.domain.remote.EventApi;
import kz.garravan.provider.InvitesContract;
import kz.garravan.util.AppPreferences;

public class InviteSync extends BaseSyncAdapter {

    public static final String TAG = InviteSync.class.getSimpleName();

    private EventApi inviteFetcher;

    public InviteSync(Context context) {
        super(context);

        inviteFetcher = new EventApi(context);
    }

    /**
     * Returns the invite_id of every stored row. The projection holds only that column, so index 0
     * reads it. The cursor is closed in finally even when reading throws.
     */
    private List<Long> queryInviteIds() {

        Cursor c = null;
        List<Long> invites = new ArrayList<Long>();

        try {
            c = getContentResolver().query(InvitesContract.CONTENT_URI,
                    new String[]{"invite_id"}, null, null, null);
            while (c.moveToNext()) {
                invites.add(c.getLong(0));
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return invites;
    }

    /**
     * Returns the first stored invite whose event id matches. It returns null when no row matches,
     * and also when any exception is thrown, after logging it.
     */
    public EventInvite findByEventId(long eventId) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(InvitesContract.CONTENT_URI,
                    null,
                    "invite_event_id=?",
                    new String[]{String.valueOf(eventId)},
                    null);
            return cursor.moveToFirst() ? new EventInvite(cursor) : null;
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public boolean syncInvites() {

        Log.d(TAG, "syncInvites");

        int inserts = 0;
        int updates = 0;
        int deletes = 0;

        boolean success = false;
        ArrayList<ContentProviderOperation> updateOperations = new ArrayList<ContentProviderOperation>();

        try {

            List<Long> localInvites = queryInviteIds();

            List<EventInvite> eventInvites = inviteFetcher.loadInvitesAll();

            for (EventInvite remoteInvite : eventInvites) {

                if (localInvites.contains(remoteInvite.getInviteId())) {

                    updateOperations.add(ContentProviderOperation
                            .newUpdate(InvitesContract.inviteUri(remoteInvite.getInviteId()))
                            .withValues(remoteInvite.toContentValues())
                            .build());

                    // Boxing with Long.valueOf makes this call List.remove(Object) rather than
                    // remove(int index). Removing each matched id leaves only ids the server no
                    // longer lists, which the next loop deletes. A remote id seen twice is gone
                    // from the list by its second occurrence, so that occurrence is queued as an
                    // insert.
                    localInvites.remove(Long.valueOf(remoteInvite.getInviteId()));

                    updates++;

                } else {
                    updateOperations.add(ContentProviderOperation
                            .newInsert(InvitesContract.CONTENT_URI)
                            .withValues(remoteInvite.toContentValues())
                            .build());

                    inserts++;
                }
            }

            // Example: local ids 1, 2 and 3 against remote ids 2 and 4 give an update for 2, an
            // insert for 4 and deletes for 1 and 3. That makes updates 1, inserts 1 and deletes 2.
            for (long inviteId : localInvites) {
                updateOperations.add(ContentProviderOperation
                        .newDelete(InvitesContract.inviteUri(inviteId))
                        .build());

                deletes++;
            }

            // With nothing to change, the batch, the statistics and the timestamp are all skipped,
            // yet the method still returns true.
            if (!updateOperations.isEmpty()) {

                getContentResolver().applyBatch("kz.garravan", updateOperations);

                syncResult.stats.numDeletes += deletes;
                syncResult.stats.numUpdates += updates;
                syncResult.stats.numInserts += inserts;

                AppPreferences.saveCurrentTimestamp(getContext(), "loaded_invites");
            }

            success = true;
        } catch (Exception e) {
            handleException(e, syncResult);
            // The counts cover only the operations built before the failure, and they are recorded
            // as skipped.
            syncResult.stats.numSkippedEntries += deletes + updates + inserts;
        }

        Log.d(TAG, "syncInvites inserts=" + inserts + " deletes=" + deletes + " updates=" + updates);
        return success;
    }
}
