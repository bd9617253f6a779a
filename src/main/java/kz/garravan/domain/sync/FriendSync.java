/*
 * Copies the server friend list into the local friends table. syncFriends loads all friends from
 * FriendApi and compares their user ids with the friend_user_id values read by getLocalFriendIds.
 * It queues a friends-row insert plus a profile upsert for each new friend, only the upsert for a
 * known one, and a delete for each local id the server no longer lists. The batch is applied in
 * one call, after which a load timestamp is saved and counts go into syncResult.
 */
package kz.garravan.domain.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.domain.model.Friend;
import kz.garravan.domain.remote.FriendApi;
import kz.garravan.provider.FriendsContract;
import kz.garravan.provider.ProfileProvider;
import kz.garravan.util.AppPreferences;

public class FriendSync extends BaseSyncAdapter {

    private FriendApi friendRepository;

    /**
     * Serves only as the source of the profile upsert operations added to the batch.
     */
    private ProfileProvider friendOperations;

    public FriendSync(Context context) {
        super(context);
        friendRepository = new FriendApi(context);
        friendOperations = new ProfileProvider(context);
    }

    /**
     *
     * @return список идов друзей
     */
    private List getLocalFriendIds() {
        Cursor c = null;
        Log.d(tag, "getLocalFriensId");
        // Holds every friend_user_id in the table; syncFriends removes matched ids, and the
        // leftovers become deletes.
        List localFriendsIds = new ArrayList();
        try {
            c = getContentResolver().query(FriendsContract.CONTENT_URI,
                    new String[]{"friend_user_id"},
                    null, null, null);
            while (c.moveToNext()) {
                localFriendsIds.add(c.getLong(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return localFriendsIds;
    }

    public void syncFriends() {
        int insert=0,updates=0,deletes=0;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        try {
            ContentResolver resolver = getContentResolver();

            List<Long> localIds = getLocalFriendIds();

            Friend item = null;
            List<Friend> items = friendRepository.loadAll();

            // Разбираемся с вставкой или обновлением сущностей на сервере
            //Identify items that were either updated or newly inserted from the network
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                // Removing the matched id ensures only friends absent from the server response
                // remain for deletion.
                if (localIds.contains(item.getUserId())) {
                    updates++;
                    operations.add(this.friendOperations.upsertFriendProfile(item));
                    localIds.remove(item.getUserId());
                } else {
                    // The friends row is queued before its profile upsert, so both run in that
                    // order within the same batch.
                    operations.add(ContentProviderOperation
                            .newInsert(FriendsContract.CONTENT_URI)
                            .withValue("friend_user_id", item.getUserId())
                            .build());
                    operations.add(this.friendOperations.upsertFriendProfile(item));
                    insert++;
                }
            }

            for (Long id : localIds) {
                // The id is turned into a string to build the per-friend delete uri.
                operations.add(ContentProviderOperation
                        .newDelete(
                                FriendsContract.friendUri(""+id))
                        .build());
                deletes++;
            }

            if (!operations.isEmpty()) {
                resolver.applyBatch("kz.garravan", operations);
                // The timestamp is stored only after a batch is applied, so a run with nothing
                // queued leaves it unchanged.
                AppPreferences.saveCurrentTimestamp(getContext(), "loaded_friends");
                Log.d(tag, "applyBatch success");
                syncResult.stats.numDeletes+=deletes;
                syncResult.stats.numUpdates+=updates;
                syncResult.stats.numInserts+=insert;
            }
        } catch (Exception e) {
            // On any failure the counted operations are added to skipped entries, and no timestamp
            // is saved.
            handleException(e, syncResult);
            syncResult.stats.numSkippedEntries += insert+updates+deletes;
        }
    }

}
