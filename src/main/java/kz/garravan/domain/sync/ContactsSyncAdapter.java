/*
 * Mirrors the server's friend list into the device contacts under the app account. syncContacts
 * loads friends from FriendApi, reads the raw contacts this account already owns (keyed by the
 * user id kept in SYNC1) and every phone number on the device, then builds one operation list. It
 * inserts friends not yet present who have a phone number and deletes synced raw contacts whose
 * user id is gone from the server. A new raw contact whose normalized phone matches an existing
 * device contact is joined to it by an aggregation exception. The whole list goes to the provider
 * in a single applyBatch, and any exception is counted through handleException.
 */
package kz.garravan.domain.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Friend;
import kz.garravan.domain.remote.FriendApi;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

public class ContactsSyncAdapter extends BaseSyncAdapter {

  FriendApi friendService;

  /**
   * Custom data-row MIME types; every inserted raw contact gets one row of each, carrying the user
   * id, the app name and a label string.
   */
  private static String PROFILE_MIME_TYPE = "vnd.android.cursor.item/kz.garravan.profile";
  private static String CHAT_MIME_TYPE = "vnd.android.cursor.item/kz.garravan.chat";

  /**
   * Resolved once in the constructor; syncContacts checks hasAccount before anything reads it.
   */
  private Account account;

  public ContactsSyncAdapter(Context context,
                             HttpComponentsClientHttpRequestFactory requestFactory, SyncResult syncResult) {
    super(context, requestFactory, syncResult);
    this.account = AccountHelper.getAccount(context);
    this.friendService = new FriendApi(getContext(), requestFactory);
  }

  /**
   * With true it adds caller_is_syncadapter=true so the provider treats the write as coming from a
   * sync adapter; with false the uri is returned unchanged. Every call here passes true.
   */
  private static Uri appendSyncAdapterParam(Uri uri, boolean isRealAdapter) {
    return isRealAdapter ?
        uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()
        : uri;
  }

  /**
   * Both device numbers and server numbers go through this so they compare equal, e.g. "+7 (701)
   * 123-45-67" becomes "8 (701) 123-45-67" and then "87011234567". The replace hits every "+7" in
   * the string, not only a leading one.
   */
  private String normalizePhone(String rawPhone) {
    rawPhone = rawPhone.replace("+7", "8");
    return rawPhone.replaceAll("[^0-9]", "");
  }

  /**
   * The delete is scoped to this account's name and type and selects one row by _ID. Yield is
   * allowed so the provider may pause between steps of a long batch.
   */
  private void addDeleteRawContactOp(List operationList, Long rawContactId) {
    Log.d(tag, "removeRawContact " + rawContactId);
    operationList.add(ContentProviderOperation
        .newDelete(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
            .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
            .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
            .build())
        .withYieldAllowed(true)
        .withSelection(ContactsContract.RawContacts._ID + " = ?", new String[]{String.valueOf(rawContactId)})
        .build());
  }

  private void addInsertContactOps(List operationList, Friend friend, long aggregateId) {
    // Read before anything is appended, so it is the index of the RawContacts insert below; every
    // back reference that follows resolves to that row's new id once the batch runs.
    final int rawContactInsertIndex = operationList.size();
    final Uri dataUri = appendSyncAdapterParam(ContactsContract.Data.CONTENT_URI, true);
    Log.d(tag, "addRawContact " + friend.toString() + " aggregateId= " + aggregateId);
    // SYNC1 stores the server user id; getSyncedFriendMap reads it back on the next sync to know
    // which friends already exist.
    operationList.add(ContentProviderOperation
        .newInsert(appendSyncAdapterParam(ContactsContract.RawContacts.CONTENT_URI, true))
        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
        .withValue(ContactsContract.RawContacts.SYNC1, friend.getUserId())
        .build());
    operationList.add(ContentProviderOperation.newInsert(dataUri)
        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, friend.getName())
        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, friend.getSurname())
        .build());

    operationList.add(ContentProviderOperation.newInsert(dataUri)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, friend.getPhoneNumber())
        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
        .build());

    operationList.add(ContentProviderOperation.newInsert(dataUri)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
        .withValue(ContactsContract.Data.MIMETYPE, PROFILE_MIME_TYPE)
        .withValue(ContactsContract.Data.DATA1, friend.getUserId())
        .withValue(ContactsContract.Data.DATA2, getContext().getString(R.string.app_name))
        .withValue(ContactsContract.Data.DATA3, getContext().getString(R.string.friends_open_profile))
        .withValue(ContactsContract.Data.DATA4, friend.getUserId())
        .withValue(ContactsContract.Data.DATA5, friend.getName())
        .withValue(ContactsContract.Data.DATA6, friend.getSurname())
        .withValue(ContactsContract.Data.DATA7, friend.getPhoto3())
        .withYieldAllowed(true)
        .build());

    operationList.add(ContentProviderOperation.newInsert(dataUri)
        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
        .withValue(ContactsContract.Data.MIMETYPE, CHAT_MIME_TYPE)
        .withValue(ContactsContract.Data.DATA1, friend.getUserId())
        .withValue(ContactsContract.Data.DATA2, getContext().getString(R.string.app_name))
        .withValue(ContactsContract.Data.DATA3, getContext().getString(R.string.friends_send_message))
        .withValue(ContactsContract.Data.DATA4, friend.getUserId())
        .withValue(ContactsContract.Data.DATA5, friend.getName())
        .withValue(ContactsContract.Data.DATA6, friend.getSurname())
        .withValue(ContactsContract.Data.DATA7, friend.getPhoto3())
        .withYieldAllowed(true)
        .build());

    // aggregateId is a raw contact id from getPhoneToContactIdMap, with -1 meaning no phone match.
    // KEEP_TOGETHER makes the provider merge the new raw contact into the same aggregate as the
    // matched one.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
        && aggregateId > -1L) {
      operationList.add(ContentProviderOperation
          .newUpdate(AggregationExceptions.CONTENT_URI)
          .withValue(AggregationExceptions.RAW_CONTACT_ID1, aggregateId)
          .withValueBackReference(AggregationExceptions.RAW_CONTACT_ID2, rawContactInsertIndex)
          .withValue(AggregationExceptions.TYPE,
              AggregationExceptions.TYPE_KEEP_TOGETHER)
          .build());
    }
  }

  /**
   * Maps each normalized number to its raw contact id for every phone row on the device. When two
   * rows normalize to the same number, the last one read wins.
   */
  private HashMap getPhoneToContactIdMap() {
    ContentResolver resolver = getContentResolver();
    HashMap<String, Long> map = new HashMap<>();
    Cursor cursor = null;

    try {
      cursor = resolver.query(Phone.CONTENT_URI,
          new String[]{Phone.RAW_CONTACT_ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL},
          Phone.NUMBER + " IS NOT NULL", null, null);

      while (cursor != null && cursor.moveToNext()) {
        map.put(normalizePhone(cursor.getString(1)), cursor.getLong(0));
      }

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return map;
  }

  /**
   * Maps each synced user id (SYNC1 read as a long) to the raw contact _ID, limited to raw
   * contacts of this account.
   */
  private HashMap getSyncedFriendMap() {
    ContentResolver contentResolver = getContentResolver();
    Uri rawContactUri = RawContacts.CONTENT_URI.buildUpon()
        .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
        .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type)
        .build();
    HashMap map = new HashMap<>();
    Cursor cursor = null;
    try {
      cursor = contentResolver.query(rawContactUri,
          new String[]{RawContacts._ID, RawContacts.SYNC1}, null,
          null, null);

      while (cursor != null && cursor.moveToNext()) {
        map.put(cursor.getLong(1), cursor.getLong(0));
        Log.d(tag, "_ID=" + cursor.getString(0) + " SYNC1 = " + cursor.getString(1));
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return map;
  }

  /**
   * Does nothing without an account. Exceptions are caught here, so callers see failures only
   * through syncResult.
   */
  public void syncContacts() {
    if(!AccountHelper.hasAccount(getContext())){
      Log.d(tag, " no account for syncContacts");
      return;
    }
    try {
      // Network call; if it throws, no operations have been built and the device contacts stay
      // untouched.
      List<Friend> serverFriends = friendService.loadAll();
      HashMap<Long, Long> friendMap = getSyncedFriendMap();
      HashMap<String, Long> phoneToContactIdMap = getPhoneToContactIdMap();

      ArrayList<ContentProviderOperation> operations = new ArrayList();
      ArrayList<Long> friendIds = new ArrayList<>();

      //friends whose need be added
      for (Friend friend : serverFriends) {
        // Friends already synced are left as they are; changed names or photos on the server are
        // not written back.
        if (!friendMap.containsKey(friend.getUserId())) {
          // Friends without a phone number get no raw contact but are still recorded below.
          if (!TextUtils.isEmpty(friend.getPhoneNumber())) {
            String phoneNumber = normalizePhone(friend.getPhoneNumber());
            if (phoneToContactIdMap.containsKey(phoneNumber)) {
              addInsertContactOps(operations, friend, phoneToContactIdMap.get(phoneNumber));
            } else {
              addInsertContactOps(operations, friend, -1);
            }
          }
        }
        // Every server friend is recorded, inserted or not, so an existing raw contact for a
        // friend still on the server is never deleted.
        friendIds.add(friend.getUserId());
      }

      //friends whose need be deleted
      Iterator iterator = friendMap.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<Long, Long> pair = (Map.Entry) iterator.next();
        // friendIds is a list, so each lookup scans all server friends.
        if (!friendIds.contains(pair.getKey())) {
          addDeleteRawContactOp(operations, pair.getValue());
        }
      }

      // Skips the provider call when nothing was added or removed.
      if (!operations.isEmpty()) {
        ContentResolver resolver = getContentResolver();
        // Operations run in list order, which the back references in addInsertContactOps rely on.
        resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        Log.d(tag, "applyBatch success");
        syncResult.stats.numDeletes += 0;
        syncResult.stats.numUpdates += 0;
        syncResult.stats.numInserts += 0;
      }
    } catch (Exception e) {
      // Failures from applyBatch land here too and, being neither I/O nor HTTP errors, are counted
      // as parse errors.
      handleException(e, syncResult);
      syncResult.stats.numSkippedEntries += 0;
    }
  }
}
