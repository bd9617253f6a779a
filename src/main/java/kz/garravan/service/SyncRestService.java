/*
 * Bridges the app's screens and its REST back end. The static factory methods build intents that
 * carry an action string plus extras. onHandleIntent runs one connectivity check and routes each
 * action to a private handler. A typical handler calls an API client, turns the answer into
 * ContentProviderOperations with the provider helper classes, applies them as one batch, and
 * replies with a Bundle copied from the request's extras, so the caller can read back its own
 * "callbackAction". HTTP 401 is reported apart from other failures. Event loading is handed to
 * EventSync, and invite answers send no reply.
 */
package kz.garravan.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kz.garravan.account.AccountHelper;
import kz.garravan.domain.model.Companion;
import kz.garravan.domain.model.CompanionExpanded;
import kz.garravan.domain.model.CompanionRoute;
import kz.garravan.domain.model.CropPhoto;
import kz.garravan.domain.model.Dialog;
import kz.garravan.domain.model.Event;
import kz.garravan.domain.model.EventID;
import kz.garravan.domain.model.EventPhoto;
import kz.garravan.domain.model.EventVisitor;
import kz.garravan.domain.model.Friend;
import kz.garravan.domain.model.Message;
import kz.garravan.domain.model.MessagePost;
import kz.garravan.domain.model.MessageResponse;
import kz.garravan.domain.model.Option;
import kz.garravan.domain.model.Photo;
import kz.garravan.domain.model.Profile;
import kz.garravan.domain.model.Request;
import kz.garravan.domain.model.RequestPost;
import kz.garravan.domain.model.RequestResponse;
import kz.garravan.domain.model.Route;
import kz.garravan.domain.model.SearchAdvanced;
import kz.garravan.domain.model.SearchResult;
import kz.garravan.domain.model.SearchSimple;
import kz.garravan.domain.remote.CompanionApi;
import kz.garravan.domain.remote.EventApi;
import kz.garravan.domain.remote.FriendApi;
import kz.garravan.domain.remote.MessageApi;
import kz.garravan.domain.remote.RequestClient;
import kz.garravan.domain.remote.RouteApi;
import kz.garravan.domain.remote.SearchApi;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.domain.sync.EventSync;
import kz.garravan.provider.AuthorityContract;
import kz.garravan.provider.CompanionProvider;
import kz.garravan.provider.CompanionsContract;
import kz.garravan.provider.CounterContract;
import kz.garravan.provider.DialogProvider;
import kz.garravan.provider.DialogsContract;
import kz.garravan.provider.DicOptionsContract;
import kz.garravan.provider.EventPhotosContract;
import kz.garravan.provider.EventVisitorsContract;
import kz.garravan.provider.EventsContract;
import kz.garravan.provider.FriendsContract;
import kz.garravan.provider.InvitesContract;
import kz.garravan.provider.MessageProvider;
import kz.garravan.provider.MessagesContract;
import kz.garravan.provider.OptionsContract;
import kz.garravan.provider.PhotosContract;
import kz.garravan.provider.ProfileProvider;
import kz.garravan.provider.ProfileRouteProvider;
import kz.garravan.provider.ProfilesContract;
import kz.garravan.provider.RatingsContract;
import kz.garravan.provider.RequestProvider;
import kz.garravan.provider.RequestsContract;
import kz.garravan.provider.RouteContract;
import kz.garravan.provider.RouteOperations;
import kz.garravan.provider.SearchHistContract;
import kz.garravan.provider.SearchResultsContract;
import kz.garravan.ui.fragment.ActiveRoutesFragment;
import kz.garravan.ui.fragment.CompanionsFragment;
import kz.garravan.ui.fragment.DialogsFragment;
import kz.garravan.ui.fragment.HiddenRoutesFragment;
import kz.garravan.ui.fragment.HistoryRequestsFragment;
import kz.garravan.ui.fragment.MyRequestsFragment;
import kz.garravan.ui.fragment.PhotosFragment;
import kz.garravan.ui.fragment.RequestListFragment;
import kz.garravan.ui.fragment.SearchResultsFragment;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.FileCache;
import kz.garravan.util.PermissionUtils;
import kz.garravan.util.NotificationHelper;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;

// Result codes sent to the ResultReceiver: 0 - finished, 1 - error, 2 - authorization error
public class SyncRestService extends IntentService {

    /**
     * Handles one intent at a time on the IntentService worker thread. Most actions call the
     * server first and only then write local rows through applyBatch on the "kz.garravan" authority,
     * so a failed server call leaves stored data as it was. Replies go to the "receiver" extra
     * with the codes listed above. The backup action instead posts its "callbackIntent" to a
     * registered activity.
     */
    private static final String logTag = SyncRestService.class.getSimpleName();

    /**
     * Static, so every instance of the service sees the same registrations. Copy-on-write lets
     * dispatchToCallbacks iterate on the main thread while activities register or unregister
     * without a ConcurrentModificationException. registerCallback inserts at index 0, so the
     * newest registration is checked first.
     */
    private static final CopyOnWriteArrayList<IntentCallback> callbackListeners =
            new CopyOnWriteArrayList<IntentCallback>();

    /**
     * Bound to the main looper because handlers run on the IntentService worker thread.
     * postCallback and showMessage use it to move their runnables onto the main thread.
     */
    private Handler mainHandler;

    /**
     * The name passed to super names the IntentService worker thread. With intent redelivery on,
     * the system restarts the service after its process dies and hands over the pending intent
     * again, so a handler that had already reached the server may repeat that call. The main
     * looper exists in every process, so the Handler can be built in the constructor.
     */
    public SyncRestService() {
        super(logTag);
        setIntentRedelivery(true);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Dispatches on the action string alone; extras are read only inside the chosen handler. The
     * checks run in order and at most one branch runs per intent. The last branch covers any
     * action whose condition failed only because doSync was false.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(logTag, "onHandleIntent action:" + intent.getAction());

        String action = intent.getAction();
        // Computed once per intent before dispatch. Six actions skip this check: sendMessage,
        // messageQuequeDelivery, loadCompanionsLoad, loadCompanionsRemove, backupDB and
        // requestsLoad. They run even offline, and any network failure is handled inside their own
        // handlers.
        boolean doSync = isNetworkAvailable();

        // The action text must match clearCacheIntent character for character, spelling included.
        // The wipe touches only local tables, yet it still needs a network connection to run here.
        if ("clearCashe".equals(action) && doSync) {

            clearCache(intent);

        } else if ("loadDialogs".equals(action) && doSync) {

            loadDialogs(intent);

        } else if ("removeDialogs".equals(action) && doSync) {

            removeDialogs(intent);

        } else if ("loadMessagesPartByUser".equals(action) && doSync) {

            loadMessages(intent);

        } else if ("sendMessage".equals(action)) {

            // Runs without the connectivity check. Offline, the server call throws inside
            // sendMessage, which then flags the local row with is_error 1 and replies with code 1.
            sendMessage(intent);

        } else if ("setMessageReaded".equals(action) && doSync) {

            setMessageRead(intent);

        } else if ("removeMessages".equals(action) && doSync) {

            removeMessages(intent);

        } else if ("messageQuequeDelivery".equals(action)) {

            // Runs without the connectivity check as well. A failed send stops the pass and flags
            // the remaining queue for that user.
            deliverQueuedMessages(intent);

        } else if ("loadProfile".equals(action) && doSync) {

            loadProfile(intent);

        } else if ("saveProfile".equals(action) && doSync) {

            saveProfile(intent);

        } else if ("loadDicOptions".equals(action) && doSync) {

            loadDicOptions(intent);

        } else if ("loadRoutes".equals(action) && doSync) {

            loadRoutes(intent);

        } else if ("removeRoute".equals(action) && doSync) {

            removeRoute(intent);

        } else if ("hideRoute".equals(action) && doSync) {

            hideRoute(intent);

        } else if ("restoreRoute".equals(action) && doSync) {

            restoreRoute(intent);

        } else if ("loadRouteCompanions".equals(action) && doSync) {

            loadRouteCompanions(intent);

        } else if ("loadRouteRequest".equals(action) && doSync) {

            loadRouteRequests(intent);

        } else if ("saveRoute".equals(action) && doSync) {

            saveRoute(intent);

        } else if ("modifyRoute".equals(action) && doSync) {

            modifyRoute(intent);

        } else if ("loadPhotos".equals(action) && doSync) {

            loadPhotos(intent);

        } else if ("removePhotos".equals(action) && doSync) {

            removePhotos(intent);

        } else if ("uploadPhotos".equals(action) && doSync) {

            uploadPhoto(intent);

        } else if ("uploadAvatar".equals(action) && doSync) {

            uploadAvatar(intent);

        } else if ("searchSimple".equals(action) && doSync) {

            searchSimple(intent);

        } else if ("searchAdvanced".equals(action) && doSync) {

            searchAdvanced(intent);

        } else if ("loadCompanionsLoad".equals(action)) {

            // Runs offline too. The fetch then fails inside syncCompanions and the caller gets
            // code 1, or code 2 for an HTTP 401.
            syncCompanions(intent);

        } else if ("loadCompanionsRemove".equals(action)) {

            removeCompanions(intent);

        } else if ("backupDB".equals(action)) {

            // Needs no network because it only copies a local file. It is also the only handler
            // that answers through "callbackIntent" rather than a ResultReceiver.
            backupDb(intent);

        } else if ("requestsLoad".equals(action)) {

            // Full request reload with no connectivity check. No factory method here builds this
            // action.
            loadRequests(intent);

        } else if ("requestTerminate".equals(action) && doSync) {

            terminateRequest(intent);

        } else if ("requestReject".equals(action) && doSync) {

            rejectRequest(intent);

        } else if ("requestAccept".equals(action) && doSync) {

            acceptRequest(intent);

        } else if ("requestCancel".equals(action) && doSync) {

            cancelRequest(intent);

        } else if ("requestsInLoad".equals(action) && doSync) {

            loadRequestsIn(intent);

        } else if ("requestsOutLoad".equals(action) && doSync) {

            loadRequestsOut(intent);

        } else if ("requestsArchiveLoad".equals(action) && doSync) {

            loadRequestArchive(intent);

        } else if ("requestPost".equals(action) && doSync) {

            requestPost(intent);

        } else if ("friendsAdd".equals(action) && doSync) {

            addFriend(intent);

        } else if ("friendsRemove".equals(action) && doSync) {

            removeFriend(intent);

        } else if ("eventsLoad".equals(action) && doSync) {

            loadEvents(intent);

        } else if ("eventsMyLoad".equals(action) && doSync) {

            loadMyEvents(intent);

        } else if ("eventsInsert".equals(action) && doSync) {

            insertEvent(intent);

        } else if ("eventsUpdate".equals(action) && doSync) {

            updateEvent(intent);

        } else if ("eventsRemove".equals(action) && doSync) {

            removeEvent(intent);

        } else if ("invitesChangeState".equals(action) && doSync) {

            changeInviteState(intent);

        } else if (!doSync) {

            // The callback intent takes priority over the receiver. The receiver gets code 1 with
            // a bundle holding only "callbackAction", unlike handler replies, which copy every
            // extra of the request.
            if (intent.hasExtra("callbackIntent")) {
                Intent broadcastIntent = intent.getParcelableExtra("callbackIntent");
                broadcastIntent.putExtra("success", false);
                postCallback(broadcastIntent);
            } else if (intent.hasExtra("receiver")) {
                ResultReceiver receiver = intent.getParcelableExtra("receiver");
                Bundle results = new Bundle();
                results.putString("callbackAction", intent.getStringExtra("callbackAction"));
                receiver.send(1, results);
            }
        }
    }

    /**
     * Builds a loadMessages request. "count" is the page size sent to the server, and the reply's
     * "count" is overwritten with the number of messages received. For example, offset 0, count 20
     * and clear true reload the newest page from scratch, while offset 20 with clear false appends
     * the next page to what is stored.
     */
    public static Intent loadMessagesPartIntent(Context context, ResultReceiver receiver, String callbackAction, long userId, int offset, int count, boolean clear) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("loadMessagesPartByUser");
        intent.putExtra("user_id", userId);
        intent.putExtra("offset", offset);
        intent.putExtra("count", count);
        intent.putExtra("clear", clear);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * "user_id" names the other party of the conversation. removeDialogs deletes that user's
     * dialog on the server and then removes both the dialog rows and that user's messages locally.
     */
    public static Intent removeDialogsIntent(Context context, ResultReceiver receiver, String callbackAction, long userId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("removeDialogs");
        intent.putExtra("user_id", userId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * The parameters are count then offset, but loadRequestArchive reads them by key, so the order
     * does not matter there. Offset 0 also fetches the archive total and wipes the stored archive
     * before the page is written.
     */
    public static Intent requestsArchiveIntent(Context context, ResultReceiver receiver, String callbackAction, int count, int offset) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("requestsArchiveLoad");
        intent.putExtra("offset", offset);
        intent.putExtra("count", count);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Carries no data beyond the reply target. clearCache deletes the cached tables and the saved
     * fragment preference keys.
     */
    public static Intent clearCacheIntent(Context context, ResultReceiver receiver, String callbackAction) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("clearCashe");
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Built without a receiver, so nothing reports back. changeInviteState cancels the
     * notification with this id before calling the server. The state code "OK" (case ignored) also
     * downloads and stores the event after the server accepts the change.
     */
    public static Intent inviteStateIntent(Context context, int notificationId, long inviteId, long eventId, String stateCode) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("invitesChangeState");
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("invite_id", inviteId);
        intent.putExtra("event_id", eventId);
        intent.putExtra("status_code", stateCode);
        return intent;
    }

    /**
     * SYSTEM INTENTS
     */

    private void clearCache(Intent intent) {

        // Deletes every row behind eight content URIs in one batch: dialogs, messages, companions,
        // requests, search results, profiles, photos and search history. Route, event, friend and
        // option tables are not in the list. Success here means only that the local batch applied.
        Log.d(logTag, "doClearCashe");

        // Set to true only after applyBatch returns. Any exception leaves it false and the reply
        // is code 1; there is no 401 case because no server call is made.
        boolean doSync = false;

        try {

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            batch.add(ContentProviderOperation.newDelete(DialogsContract.CONTENT_URI).build());
            batch.add(ContentProviderOperation.newDelete(MessagesContract.CONTENT_URI).build());
            batch.add(ContentProviderOperation.newDelete(CompanionsContract.CONTENT_URI).build());
            batch.add(ContentProviderOperation.newDelete(RequestsContract.CONTENT_URI).build());
            batch.add(ContentProviderOperation.newDelete(SearchResultsContract.searchResultsUri).build());
            batch.add(ContentProviderOperation.newDelete(ProfilesContract.CONTENT_URI).build());
            batch.add(ContentProviderOperation.newDelete(PhotosContract.CONTENT_URI).build());
            batch.add(ContentProviderOperation.newDelete(SearchHistContract.searchHistUri).build());

            // Runs before the batch, so these nine fragment tags are cleared even when the
            // following applyBatch throws.
            AppPreferences.removePreferenceKeys(getApplicationContext(),
                    new String[]{
                            PhotosFragment.LOG_TAG,
                            ActiveRoutesFragment.TAG,
                            HiddenRoutesFragment.TAG,
                            CompanionsFragment.TAG,
                            MyRequestsFragment.TAG,
                            HistoryRequestsFragment.TAG,
                            RequestListFragment.TAG,
                            DialogsFragment.TAG,
                            SearchResultsFragment.TAG}
            );

            ContentResolver resolver = getContentResolver();

            // The list always holds eight operations at this point; the guard follows the pattern
            // used by every handler.
            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            Log.w(logTag, "Destroying old data preferences during upgrade");

            doSync = true;

        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        // The reply bundle copies all request extras, "receiver" and "callbackAction" included, so
        // the receiving side can tell which request finished.
        results.putAll(intent.getExtras());

        // An intent without a "receiver" extra completes silently.
        if (receiver != null) {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void backupDb(Intent intent) {

        // Copies the app database file into the app's private files directory, even when offline.
        // The result goes back through "callbackIntent" with a boolean "success" extra, not through
        // a ResultReceiver.
        Log.d(logTag, "doBackupDB");

        // Stays false when the directory cannot be written, the database file is missing, or any
        // exception is caught below. It becomes true only after both channels are closed.
        boolean result = false;

        try {
            File path = getFilesDir();
            File data = Environment.getDataDirectory();

            // When that directory cannot be written, nothing is copied and the callback reports
            // false.
            if (path.canWrite()) {

                // java.io.File collapses repeated separators. This resolves to
                // data/kz.garravan/databases/garravan.db under the data directory.
                File currentDB = new File(data, "//data//kz.garravan//databases//garravan.db");
                File backupDB = new File(path, "garravan.db");

                if (currentDB.exists()) {
                    // The FileOutputStream truncates any earlier garravan.db in the files
                    // directory, so each backup replaces the previous one. transferFrom copies
                    // src.size() bytes into the destination starting at position 0.
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    result = true;
                    // showMessage posts to the main thread because this code runs on the worker
                    // thread.
                    showMessage("Backup successful:" + backupDB.getPath());
                } else {
                    showMessage("Cannot fild db file!");
                    result = false;
                }

            } else {
                showMessage("Cannot write db file!");
                result = false;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback intent was built by backupDbIntent with the caller's class and action. It
        // gets the boolean "success" and is handed to the main thread through postCallback.
        Intent broadcastIntent = intent.getParcelableExtra("callbackIntent");
        broadcastIntent.putExtra("success", result);

        postCallback(broadcastIntent);
    }

    /**
     * SEARCH API
     */

    private void searchAdvanced(Intent intent) {
        // Loads one page of advanced-search results and records the query in the search history.
        // The first page (offset 0) also fetches the total hit count and clears earlier results.
        // Each hit writes its owner's profile, its route and the result row. After the batch, a
        // newly inserted history entry's id is stored in the default preferences.
        Log.d(logTag, "doSearchAdvanced");

        boolean doSync = false;
        boolean isAuthError = false;

        // "search" holds the criteria. "count" and "offset" both default to 0 when absent and are
        // passed to the server unchanged as the page window.
        SearchAdvanced searchAdvanced = intent.getParcelableExtra("search");
        int count = intent.getIntExtra("count", 0);
        int offset = intent.getIntExtra("offset", 0);
        int resultsTotal = 0;
        int resultsCount = 0;

        try {

            HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
            SearchApi searchClient = new SearchApi(getApplicationContext(), requestFactory);

            List<SearchResult> results = searchClient.searchAdvanced(searchAdvanced, offset, count);
            // Becomes the reply's "count" whether or not the local batch later succeeds, because
            // it is set before any local work.
            resultsCount = results.size();

            // Only the first page asks the server for a total. Later pages leave resultsTotal at 0
            // and the reply carries no "total_count" key.
            if (offset == 0) {
                resultsTotal = searchClient.countAdvancedSearch(searchAdvanced);
            }

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            RouteOperations routeOperations = new RouteOperations(getApplicationContext());
            new CompanionProvider(getApplicationContext());

            ContentResolver resolver = getContentResolver();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            Cursor cursor = null;
            boolean saveExists = false;

            try {

                // Ordered by _id descending, so the first row is the newest history entry and the
                // last row is the oldest.
                cursor = resolver.query(SearchHistContract.searchHistUri, null, null, null, "search_hist._id DESC");

                // The history size cap comes from the "search_hist_limit" preference, 100 when
                // unset.
                int saveLimit = prefs.getInt("search_hist_limit", 100);

                // Only the newest history entry is compared with the current search. An older
                // entry with the same endpoints is not found, and a new entry is inserted instead.
                if (cursor.moveToFirst()) {

                    String checkFrom = "";
                    String checkTo = "";

                    String saveFrom = "";
                    String saveTo = "";

                    String saveId = "";

                    // Start and end point names together identify a search
                    checkFrom += TextUtils.isEmpty(searchAdvanced.getaPointName()) ? "" : searchAdvanced.getaPointName();
                    checkTo += checkFrom + (TextUtils.isEmpty(searchAdvanced.getbPointName()) ? "" : searchAdvanced.getbPointName());

                    String startPointName = cursor.getString(cursor.getColumnIndex("START_POINT_NAME"));
                    String endPointName = cursor.getString(cursor.getColumnIndex("END_POINT_NAME"));

                    saveFrom += TextUtils.isEmpty(startPointName) ? "" : startPointName;
                    saveTo += saveFrom + (TextUtils.isEmpty(endPointName) ? "" : endPointName);

                    saveId = cursor.getString(cursor.getColumnIndex("_id"));

                    // Point names are concatenated and compared ignoring case, with null or empty
                    // names counted as "". For example, a search from "Almaty" to "Astana" gives
                    // "AlmatyAstana". A stored newest row with "almaty" and "astana" gives
                    // "almatyastana". The two match, so that row is updated instead of adding a
                    // duplicate.
                    if (checkTo.equalsIgnoreCase(saveTo)) {

                        saveExists = true;

                        //Update existing entry for newest search
                        batch.add(ContentProviderOperation.newUpdate(AuthorityContract.toSyncAdapterUri(SearchHistContract.searchHistUri))
                                .withValues(searchAdvanced.toContentValues())
                                .withSelection("_id=?", new String[]{saveId}).build());
                    } else {
                        saveExists = false;
                    }
                }

                // A fresh entry is needed when the history is empty or the newest entry differs.
                // No operation has been queued before this point in that case, so the insert
                // becomes batch index 0, which the lookup after applyBatch depends on.
                if (!saveExists) {
                    //Add as new entry
                    batch.add(ContentProviderOperation.newInsert(AuthorityContract.toSyncAdapterUri(SearchHistContract.searchHistUri)).withValues(searchAdvanced.toContentValues()).build());

                    // Trims by one row per search. With the limit at 100 and 100 stored rows, the
                    // insert plus the delete of the oldest row (the last in _id DESC order) keeps
                    // 100. An empty table gives a count of 0 and skips the trim.
                    if (cursor.getCount() >= saveLimit) {
                        if (cursor.moveToLast()) {
                            String oldSearchId = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                            batch.add(ContentProviderOperation.newDelete(SearchHistContract.buildSearchHistUri(oldSearchId)).build());
                        }
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // A first-page search replaces the whole stored result list. Later pages add their
            // hits after the earlier ones.
            if (offset == 0) {
                batch.add(ContentProviderOperation.newDelete(SearchResultsContract.searchResultsUri).build());
            }

            // Three operations per hit, in this order: owner profile (toOperation(false)), route
            // insert, then the result row. Ten hits add thirty operations after the history ones.
            for (SearchResult result : results) {
                batch.add(result.getOwner().toOperation(false));
                batch.add(routeOperations.buildInsertOperation(result.getRoute()));
                batch.add(result.toOperation());
            }

            ContentProviderResult[] contentProviderResults = null;

            if (!batch.isEmpty()) {
                // Stays null only when the batch is empty. That cannot happen together with
                // saveExists false, because that path always queued the history insert.
                contentProviderResults = resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            if (!saveExists) {

                // Index 0 is the history insert queued above. Its returned URI gives the new row
                // id, which is stored as "search_hist_last_id". commit writes synchronously before
                // the reply is sent.
                Uri saveUri = contentProviderResults[0].uri;
                long newId = Long.valueOf(SearchHistContract.getSearchHistId(saveUri));
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putLong("search_hist_last_id", newId);
                prefsEditor.commit();
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());
        // "count" is always set, even on failure when it may still be 0, and it overwrites the
        // request's own "count" extra copied just above.
        results.putInt("count", resultsCount);
        if (offset == 0) {
            results.putInt("total_count", resultsTotal);
        }

        // A 401 from the server takes priority. Other HTTP client errors, local provider failures
        // and any other exception all end as code 1.
        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void searchSimple(Intent intent) {
        // Same flow as searchAdvanced but with SearchSimple criteria and countSimpleSearch.
        // History matching, the cap on history size, first-page clearing and the reply keys behave
        // identically.
        Log.d(logTag, "doSearchSimple");

        boolean doSync = false;
        boolean isAuthError = false;

        SearchSimple searchSimple = intent.getParcelableExtra("search");
        int count = intent.getIntExtra("count", 0);
        int offset = intent.getIntExtra("offset", 0);

        int resultsTotal = 0;
        int resultsCount = 0;

        try {

            HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
            SearchApi searchClient = new SearchApi(getApplicationContext(), requestFactory);

            // The page is fetched before the total here. A failure in countSimpleSearch therefore
            // leaves resultsCount at 0, because resultsCount is assigned after the total.
            List<SearchResult> results = searchClient.searchSimple(searchSimple, offset, count);

            if (offset == 0) {
                resultsTotal = searchClient.countSimpleSearch(searchSimple);
            }

            resultsCount = results.size();

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            RouteOperations routeOperations = new RouteOperations(getApplicationContext());
            new CompanionProvider(getApplicationContext());

            ContentResolver resolver = getContentResolver();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            Cursor cursor = null;
            boolean saveExists = false;

            try {

                // Newest entry first, as in searchAdvanced, so only that entry can be updated in
                // place.
                cursor = resolver.query(SearchHistContract.searchHistUri, null, null, null, "search_hist._id DESC");

                int saveLimit = prefs.getInt("search_hist_limit", 100);

                if (cursor.moveToFirst()) {

                    String checkFrom = "";
                    String checkTo = "";

                    String saveFrom = "";
                    String saveTo = "";

                    String saveId = "";

                    // Start and end point names together identify a search
                    checkFrom += TextUtils.isEmpty(searchSimple.getaPointName()) ? "" : searchSimple.getaPointName();
                    checkTo += checkFrom + (TextUtils.isEmpty(searchSimple.getbPointName()) ? "" : searchSimple.getbPointName());

                    String startPointName = cursor.getString(cursor.getColumnIndex("START_POINT_NAME"));
                    String endPointName = cursor.getString(cursor.getColumnIndex("END_POINT_NAME"));

                    saveFrom += TextUtils.isEmpty(startPointName) ? "" : startPointName;
                    saveTo += saveFrom + (TextUtils.isEmpty(endPointName) ? "" : endPointName);

                    saveId = cursor.getString(cursor.getColumnIndex("_id"));

                    // Case-insensitive comparison of the concatenated start and end names. The
                    // debug logs show both strings for tracing mismatches.
                    if (checkTo.equalsIgnoreCase(saveTo)) {

                        Log.d(logTag, "doSearchSimple " + saveTo + "=" + checkTo);

                        saveExists = true;

                        //Update existing entry for newest search
                        batch.add(ContentProviderOperation.newUpdate(AuthorityContract.toSyncAdapterUri(SearchHistContract.searchHistUri))
                                .withValues(searchSimple.toContentValues())
                                .withSelection("_id=?", new String[]{saveId}).build());
                    } else {
                        Log.d(logTag, "doSearchSimple " + saveTo + "<>" + checkTo);
                        saveExists = false;
                    }
                }

                // Reached for an empty history or a non-matching newest entry. The insert is the
                // first operation queued, which keeps it at result index 0.
                if (!saveExists) {
                    //Add as new entry
                    batch.add(ContentProviderOperation.newInsert(AuthorityContract.toSyncAdapterUri(SearchHistContract.searchHistUri)).withValues(searchSimple.toContentValues()).build());

                    if (cursor.getCount() >= saveLimit) {
                        if (cursor.moveToLast()) {
                            String oldSearchId = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                            batch.add(ContentProviderOperation.newDelete(SearchHistContract.buildSearchHistUri(oldSearchId)).build());
                        }
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Offset 0 clears previous results so a new search does not mix with the last one.
            if (offset == 0) {
                batch.add(ContentProviderOperation.newDelete(SearchResultsContract.searchResultsUri).build());
            }

            for (SearchResult result : results) {
                batch.add(result.getOwner().toOperation(false));
                batch.add(routeOperations.buildInsertOperation(result.getRoute()));
                batch.add(result.toOperation());
            }

            ContentProviderResult[] contentProviderResults = null;

            if (!batch.isEmpty()) {
                contentProviderResults = resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            if (!saveExists) {
                // Reads the URI from result index 0, the history insert, to record the id of the
                // entry just added.
                Uri saveUri = contentProviderResults[0].uri;
                long newId = Long.valueOf(SearchHistContract.getSearchHistId(saveUri));
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putLong("search_hist_last_id", newId);
                prefsEditor.commit();
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());
        // The reply carries the page size actually received. "total_count" is added for the first
        // page only.
        results.putInt("count", resultsCount);
        if (offset == 0) {
            results.putInt("total_count", resultsTotal);
        }

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    /**
     * "count" is the page size and "offset" the starting position. Offset 0 starts a new search,
     * clears stored results and asks for the total.
     */
    public static Intent searchSimpleIntent(Context context, ResultReceiver receiver, String callbackAction, SearchSimple searchSimple, int count, int offset) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("searchSimple");
        intent.putExtra("search", searchSimple);
        intent.putExtra("offset", offset);
        intent.putExtra("count", count);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Same extras as searchSimpleIntent, but the parcel is a SearchAdvanced, which searchAdvanced
     * reads under the same "search" key.
     */
    public static Intent searchAdvancedIntent(Context context, ResultReceiver receiver, String callbackAction, SearchAdvanced searchAdvanced, int count, int offset) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("searchAdvanced");
        intent.putExtra("search", searchAdvanced);
        intent.putExtra("offset", offset);
        intent.putExtra("count", count);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * ROUTES
     */

    private void saveRoute(Intent intent) {
        // Creates the route on the server and stores the server's copy, so the local row gets the
        // id the server assigned. It then adds an owner companion row and a profile-to-route link
        // for the route's user, all in one batch.
        Log.d(logTag, "doRouteSave");

        boolean doSync = false;
        boolean isAuthError = false;

        Route route = intent.getParcelableExtra("route");

        try {
            RouteApi routeAPI = new RouteApi(getApplicationContext());
            // Everything below uses newRoute, not the parcel from the intent, so ids and fields
            // come from the server's answer.
            Route newRoute = routeAPI.insertRoute(route);

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            RouteOperations routeProvider = new RouteOperations(getApplicationContext());
            new CompanionProvider(getApplicationContext());
            ProfileRouteProvider profileRouteProvider = new ProfileRouteProvider(getApplicationContext());

            // Marks the stored route as owned by this account before buildInsertOperation reads
            // it.
            newRoute.setOwner(true);

            batch.add(routeProvider.buildInsertOperation(newRoute));

            // The companion row links the route to its own user with is_owner 1, and is_driver
            // stored as 1 or 0 from the route's flag.
            batch.add(ContentProviderOperation.newInsert(AuthorityContract.toSyncAdapterUri(CompanionsContract.CONTENT_URI))
                    .withValue("companion_route_id", newRoute.getRouteId())
                    .withValue("companion_user_id", newRoute.getUserId())
                    .withValue("is_driver", newRoute.isDriver() ? 1 : 0)
                    .withValue("is_owner", 1).build());

            batch.add(profileRouteProvider.insertProfileRoute(newRoute.getUserId(), newRoute.getRouteId()));

            ContentResolver resolver = getContentResolver();

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void removeRoute(Intent intent) {
        // Deletes the route on the server, then locally in two steps: a direct delete by route_id,
        // then a batch that deletes the route through RouteOperations and removes the current
        // account's companion row and profile-route link for it.
        Log.d(logTag, "doRouteRemove");

        boolean doSync = false;
        boolean isAuthError = false;

        long routeId = intent.getLongExtra("route_id", 0);
        // The account's own id, not an extra, selects which companion and profile-route rows are
        // removed. "route_id" defaults to 0 when absent.
        long userId = AccountHelper.getUserId(getApplicationContext());

        try {
            RouteApi routeAPI = new RouteApi(getApplicationContext());
            routeAPI.deleteRoute(routeId);

            ContentResolver resolver = getContentResolver();
            // Applied immediately and outside the batch, so it stays done even if the batch below
            // throws.
            resolver.delete(RouteContract.routesUri, "route_id=?", new String[]{"" + routeId});

            RouteOperations routeProvider = new RouteOperations(getApplicationContext());
            CompanionProvider companionProvider = new CompanionProvider(getApplicationContext());
            ProfileRouteProvider profileRouteProvider = new ProfileRouteProvider(getApplicationContext());

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            batch.add(routeProvider.buildDeleteOperation(Long.valueOf(routeId)));
            batch.add(companionProvider.deleteByRouteAndUser(userId, routeId));
            batch.add(profileRouteProvider.deleteProfileRoute(userId, routeId));

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void hideRoute(Intent intent) {
        // Archives the route on the server, then sets is_active to 0 on every local row with that
        // route_id. The update is direct, with no batch.
        Log.d(logTag, "doRouteHide");

        boolean doSync = false;
        boolean isAuthError = false;

        long routeId = intent.getLongExtra("route_id", 0);

        try {
            RouteApi routeAPI = new RouteApi(getApplicationContext());
            // The server call comes first; if it throws, the local is_active flag is left
            // unchanged.
            routeAPI.archiveRoute(Long.valueOf(routeId));

            ContentResolver resolver = getContentResolver();

            ContentValues values = new ContentValues();
            values.put("is_active", 0);
            resolver.update(RouteContract.routesUri, values, "route_id=?", new String[]{"" + routeId});

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void restoreRoute(Intent intent) {
        // Reverse of hideRoute: restoreRoute on the server, then is_active 1 on the local rows.
        // The log text matches hideRoute's.
        Log.d(logTag, "doRouteHide");

        boolean doSync = false;
        boolean isAuthError = false;

        long routeId = intent.getLongExtra("route_id", 0);

        try {
            RouteApi routeAPI = new RouteApi(getApplicationContext());
            routeAPI.restoreRoute(Long.valueOf(routeId));

            ContentResolver resolver = getContentResolver();

            ContentValues values = new ContentValues();
            values.put("is_active", 1);
            resolver.update(RouteContract.routesUri, values, "route_id=?", new String[]{"" + routeId});

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void modifyRoute(Intent intent) {
        // Sends the edited route to the server and then rewrites the local row from the same
        // parcel, not from a server answer.
        Log.d(logTag, "doRouteModify");

        boolean doSync = false;
        boolean isAuthError = false;

        Route route = intent.getParcelableExtra("route");

        try {
            RouteApi routeAPI = new RouteApi(getApplicationContext());
            routeAPI.updateRoute(route);

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            RouteOperations routeProvider = new RouteOperations(getApplicationContext());

            // Forces the account's user id and the owner flag onto the parcel before building the
            // update, whatever user id the parcel carried.
            route.setUserId(AccountHelper.getUserId(getApplicationContext()));
            route.setOwner(true);

            batch.add(routeProvider.buildUpdateOperation(route));

            ContentResolver resolver = getContentResolver();

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }

    }

    private void loadRouteCompanions(Intent intent) {
        // Reconciles one route's companions with the server. Companions found on both sides get a
        // profile upsert and a companion update. Companions only on the server get a profile
        // upsert and a companion insert. Local ones missing from the server are deleted. Counts
        // are logged before the single batch is applied.
        Log.d(logTag, "doRouteCompanionsLoad");

        boolean doSync = false;
        boolean isAuthError = false;

        AccountHelper.getUserId(getApplicationContext());
        long routeId = intent.getLongExtra("route_id", 0);

        try {
            CompanionProvider companionProvider = new CompanionProvider(getApplicationContext());
            ProfileProvider profileProvider = new ProfileProvider(getApplicationContext());

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            ContentResolver resolver = getContentResolver();

            int inserted = 0;
            int updated = 0;
            int deleted = 0;

            CompanionApi api = new CompanionApi(getApplicationContext());
            List<Companion> serverCompanions = api.fetchCompanionsByRoute(routeId);
            // Local companion user ids for this route. Entries are removed as they match, so what
            // remains afterwards lists the ones to delete.
            List<Long> clientCompanions = companionProvider.getCompanionUserIds(routeId);


            // Example: server returns users 5 and 7, locally stored are 5 and 9. User 5 is updated
            // and dropped from the list, user 7 is inserted, and user 9 stays in the list and is
            // deleted in the next loop.
            for (Companion co : serverCompanions) {
                if (clientCompanions.contains(co.getUserId())) {
                    updated++;
                    batch.add(profileProvider.upsertCompanionProfile(co));
                    batch.add(companionProvider.updateCompanion(co));
                    // Long.valueOf makes the call List.remove(Object), which removes the matching
                    // id and not an element at some index.
                    clientCompanions.remove(Long.valueOf(co.getUserId()));
                } else {
                    batch.add(profileProvider.upsertCompanionProfile(co));
                    batch.add(companionProvider.insertCompanion(co));
                    inserted++;
                }
            }

            // Each leftover id is a companion the server no longer lists for this route.
            for (Long companionId : clientCompanions) {
                batch.add(companionProvider.deleteByRouteAndUser(companionId.longValue(), routeId));
                deleted++;
                Log.d(logTag, "doRouteCompanionsLoad Removed " + companionId);
            }

            Log.d(logTag, "doRouteCompanionsLoad Inserted " + inserted + " Updated " + updated + " Deleted " + deleted);

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void loadRouteRequests(Intent intent) {
        // Rebuilds the route's companion rows from the server's list. All companion rows for the
        // route are deleted first, then every returned companion is inserted again. Profiles of
        // companions other than the current account are updated or inserted first.
        Log.d(logTag, "doRouteRequestLoad");

        boolean doSync = false;
        boolean isAuthError = false;

        long userId = AccountHelper.getUserId(getApplicationContext());
        long routeId = intent.getLongExtra("route_id", 0);

        try {
            ProfileProvider profileProvider = new ProfileProvider(getApplicationContext());

            CompanionApi companionApi = new CompanionApi(getApplicationContext());
            List<Companion> companions = companionApi.fetchCompanionsByRoute(routeId);

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            ContentResolver resolver = getContentResolver();

            // Queued first so it runs before the inserts, giving a full replacement instead of a
            // merge.
            batch.add(ContentProviderOperation.newDelete(CompanionsContract.routeCompanionsUri("" + routeId)).build());

            for (Companion companion : companions) {
                // The account's own profile row is left alone, but its companion row is still
                // written by toOperation below. The existence check reads stored rows before this
                // batch is applied.
                if (companion.getUserId() != userId) {
                    // Chooses between the update and insert profile operations using the result of
                    // profileProvider.existsProfile(userId).
                    if (profileProvider.existsProfile(companion.getUserId())) {
                        batch.add(companion.toProfileUpdOperation());
                    } else {
                        batch.add(companion.toProfileInsOperation());
                    }
                }
                batch.add(companion.toOperation());
            }

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void loadRoutes(Intent intent) {
        // Mirrors a set of routes from the server and diffs it against the local rows under the
        // matching URI. Which set depends on the extras: another user's routes, the account's
        // active or inactive routes, or all of the account's routes. Known ids are upserted with a
        // companion update; new ids are upserted with a companion upsert. Each server route gets a
        // profile-route link, and local ids the server dropped are deleted.
        Log.d(logTag, "doRoutesLoad");

        boolean doSync = false;
        boolean isAuthError = false;

        long userId = intent.getLongExtra("user_id", 0);
        long ownerUserId = AccountHelper.getUserId(getApplicationContext());
        // The default of true never takes effect: when the extra is absent, the all-routes branch
        // runs and ignores this value.
        boolean activeRoutes = intent.getBooleanExtra("rotes_active", true);

        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            RouteOperations routeOperations = new RouteOperations(getApplicationContext());
            CompanionProvider companionProvider = new CompanionProvider(getApplicationContext());
            ProfileRouteProvider profileRouteProvider = new ProfileRouteProvider(getApplicationContext());

            RouteApi api = new RouteApi(getApplicationContext());

            List<Long> clientRoutes = new ArrayList<Long>();
            List<Route> serverRoutes = new ArrayList<Route>();

            ContentResolver resolver = getContentResolver();

            Uri routesUri;
            long routesUserId;

            // Another user's routes are loaded only when "user_id" is set and differs from the
            // account. loadUserRoutesIntent with the account's own id falls through to the
            // branches below.
            if (userId != 0 && userId != ownerUserId) {
                serverRoutes.addAll(api.fetchUserRoutes(userId));
                routesUri = RouteContract.buildUserUri("" + userId);
                routesUserId = userId;
            } else if (intent.hasExtra("rotes_active")) {
                if (activeRoutes) {
                    serverRoutes.addAll(api.getActiveRoutes());
                } else {
                    serverRoutes.addAll(api.getInactiveRoutes());
                }
                routesUri = RouteContract.buildUserRouteUri("" + ownerUserId, activeRoutes);
                routesUserId = ownerUserId;
            } else {
                // No "user_id" and no "rotes_active": all of the account's routes, compared
                // against every local route for the account.
                serverRoutes.addAll(api.getAllRoutes());
                routesUri = RouteContract.buildUserUri("" + ownerUserId);
                routesUserId = ownerUserId;
            }

            Cursor cursor = null;

            try {
                // Only the ids are read. They fill clientRoutes, which the diff below shrinks as
                // server routes match.
                cursor = resolver.query(routesUri, new String[]{"route_id"}, null, null, "route_id COLLATE NOCASE DESC");

                while (cursor.moveToNext()) {
                    clientRoutes.add(cursor.getLong(0));
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            int inserted = 0;
            int updated = 0;
            int deleted = 0;

            Log.d(logTag, "doRoutesLoad Loaded Server=" + serverRoutes.size() + " Client=" + clientRoutes.size());

            // Example: server has 10 and 11, local has 10 and 12. Route 10 is updated and removed
            // from the list, 11 is inserted, both get a profile-route link, and 12 remains and is
            // deleted.
            for (Route serverObject : serverRoutes) {
                if (clientRoutes.contains(serverObject.getRouteId())) {
                    updated++;
                    batch.add(routeOperations.buildUpsertOperation(serverObject));
                    batch.add(companionProvider.updateRoute(serverObject, routesUserId));
                    Log.d(logTag, "doRoutesLoad Updated routeId=" + serverObject.getRouteId() + " userId=" + routesUserId);
                    clientRoutes.remove(Long.valueOf(serverObject.getRouteId()));
                } else {
                    inserted++;
                    batch.add(routeOperations.buildUpsertOperation(serverObject));
                    batch.add(companionProvider.upsertRoute(serverObject, routesUserId));
                    Log.d(logTag, "doRoutesLoad Inserted routeId=" + serverObject.getRouteId() + " userId=" + routesUserId);
                }
                batch.add(profileRouteProvider.insertProfileRoute(routesUserId, serverObject.getRouteId()));
            }

            // Only the route operation is queued for removed ids; companion and profile-route rows
            // for them are not touched here.
            for (Long clientRouteId : clientRoutes) {
                batch.add(routeOperations.buildDeleteOperation(clientRouteId));
                Log.d(logTag, "doRoutesLoad Deleted routeId=" + clientRouteId);
                deleted++;
            }

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            Log.d(logTag, "doRoutesLoad Inserted " + inserted + " Updated " + updated + " Deleted " + deleted);

            doSync = true;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (HttpClientErrorException e) {
            isAuthError = e.getStatusCode() == HttpStatus.UNAUTHORIZED;
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    /**
     * COMPANIONS
     */

    private void removeCompanions(Intent intent) {
        // Removes the companion on the server, then queues companionProvider.deleteByUserId(userId). "user_id"
        // defaults to -1.
        Log.d(logTag, "doCompanionsRemove");

        boolean doSync = false;
        boolean isAuthError = false;

        long userId = intent.getLongExtra("user_id", -1);

        try {

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            ContentResolver resolver = getContentResolver();
            CompanionProvider companionProvider = new CompanionProvider(getApplicationContext());

            CompanionApi api = new CompanionApi(getApplicationContext());
            // The server call comes first, so a failure leaves the local companion rows in place.
            api.deleteCompanion(Long.valueOf(userId));

            batch.add(companionProvider.deleteByUserId(userId));

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void syncCompanions(Intent intent) {
        // Reconciles the account's companions, keyed by "userId:routeId" pairs, against the
        // server's expanded list. For every route of every companion, the route, a profile-route
        // link for the account, a companion route row and the companion's profile are written. The
        // pair is then updated if known or inserted if new, and pairs the server dropped are
        // deleted.
        Log.d(logTag, "doCompanionsLoad");

        boolean doSync = false;
        boolean isAuthError = false;

        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            ContentResolver resolver = getContentResolver();
            long userId = AccountHelper.getUserId(getApplicationContext());

            ProfileProvider profileProvider = new ProfileProvider(getApplicationContext());
            RouteOperations routeOperations = new RouteOperations(getApplicationContext());
            CompanionProvider companionProvider = new CompanionProvider(getApplicationContext());
            ProfileRouteProvider profileRouteProvider = new ProfileRouteProvider(getApplicationContext());

            int inserted = 0;
            int updated = 0;

            CompanionApi api = new CompanionApi(getApplicationContext());
            List<CompanionExpanded> serverCompanions = api.fetchAllCompanions();
            List<String> clientCompanionRouteKeys = new ArrayList<String>();

            Cursor cursor = null;

            try {
                // Only rows with is_my_companion 1 take part in the diff, so other companion rows
                // are never deleted here.
                cursor = getContentResolver().query(CompanionsContract.CONTENT_URI, new String[]{"companion_user_id", "companion_route_id"}, "is_my_companion=?", new String[]{"1"}, null);

                while (cursor.moveToNext()) {
                    Long userIdKey = cursor.getLong(0);
                    Long routeIdKey = cursor.getLong(1);
                    clientCompanionRouteKeys.add(userIdKey + ":" + routeIdKey);
                }

            } catch (Exception e) {
                Log.e(logTag, "doCompanionsLoad", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            Log.d(logTag, "doCompanionsLoad Keys: " + clientCompanionRouteKeys);

            // The profile upsert is queued once per route, so a companion with three routes has
            // its profile written three times in the batch.
            for (CompanionExpanded companionExtended : serverCompanions) {

                for (CompanionRoute co : companionExtended.getCompanionRoutes()) {

                    Route companionRoute = co.getRoute();

                    //route
                    batch.add(routeOperations.buildUpsertOperation(companionRoute));

                    //profile_route
                    batch.add(profileRouteProvider.insertProfileRoute(userId, companionRoute.getRouteId()));

                    //companion
                    batch.add(companionProvider.upsertRoute(companionRoute, userId));

                    //profile
                    batch.add(profileProvider.upsertExpandedProfile(companionExtended));

                    // For example, user 42 on route 1007 gives the key "42:1007", the same shape
                    // as the keys read from the provider.
                    String key = companionExtended.getUserId() + ":" + co.getRoute().getRouteId();

                    // A matched key is removed so it is not deleted later. The same key appearing
                    // twice from the server is updated the first time and inserted the second.
                    if (clientCompanionRouteKeys.contains(key)) {
                        updated++;
                        batch.add(companionProvider.updateCompanionRoute(co, companionRoute.getRouteId(), companionExtended.getUserId()));
                        clientCompanionRouteKeys.remove(key);
                        Log.d(logTag, "doCompanionsLoad Updated " + key);
                    } else {
                        batch.add(companionProvider.insertCompanionRoute(co, companionRoute.getRouteId(), companionExtended.getUserId()));
                        inserted++;
                        Log.d(logTag, "doCompanionsLoad Inserted " + key);
                    }
                }
            }

            int deleted = 0;

            // Keys left here are pairs stored locally but absent on the server. split(":") gives
            // the user id first and the route id second.
            for (String companionUserRouteKey : clientCompanionRouteKeys) {
                String[] data = companionUserRouteKey.split(":");

                Long companionUserId = Long.valueOf(data[0]);
                Long companionRouteId = Long.valueOf(data[1]);

                batch.add(companionProvider.deleteByRouteAndUser(companionUserId.longValue(), companionRouteId.longValue()));
                deleted++;
                Log.d(logTag, "doCompanionsLoad Removed " + companionUserRouteKey);
            }

            Log.d(logTag, "doCompanionsLoad Inserted " + inserted + " Updated " + updated + " Deleted " + deleted);

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    /**
     * REQUESTS
     */

    private void terminateRequest(Intent intent) {
        // Ends a request on the server and removes its local traces. The batch deletes companion
        // rows for the route and for the request, removes the profile-route link, and stores the
        // server's response on the request row. Route observers are notified afterwards when a
        // route was given.
        Log.d(logTag, "doRequestTerminate");

        boolean doSync = false;
        boolean isAuthError = false;

        long routeId = intent.getLongExtra("route_id", -1);
        long requestId = intent.getLongExtra("request_id", -1);
        // The account's id is computed as the default even when "user_id" is present. Neither
        // factory method here sets "user_id", so requests they build always use the account.
        long userId = intent.getLongExtra("user_id", AccountHelper.getUserId(getApplicationContext()));

        // Built before the try, so their constructors run outside the error handling below.
        CompanionProvider companionProvider = new CompanionProvider(getApplicationContext());
        ContentResolver resolver = getContentResolver();
        new RouteOperations(getApplicationContext());
        RequestProvider requestProvider = new RequestProvider(getApplicationContext());
        ProfileRouteProvider profileRouteProvider = new ProfileRouteProvider(getApplicationContext());

        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            // requestTerminateRouteIntent sends only "route_id". The request id then comes from
            // companionProvider.getRequestId(routeId, userId).
            if (routeId != -1 && requestId == -1) {
                requestId = companionProvider.getRequestId(routeId, userId);
            }

            Log.d(logTag, "doRequestTerminate routeId:" + routeId + " userId:" + userId + " resuestId:" + requestId);

            RequestClient requestClient = new RequestClient(getApplicationContext());
            // The request id may have come from the companion lookup above. The local batch runs
            // only after this call returns.
            RequestResponse response = requestClient.terminateRequest(requestId);

            // Called with the route id as given. When only "request_id" was sent, routeId is -1
            // and this delete is built with that value.
            batch.add(companionProvider.deleteByRouteId(Long.valueOf(routeId)));
            batch.add(companionProvider.deleteByRequestId(requestId));
            batch.add(profileRouteProvider.deleteProfileRoute(userId, routeId));
            batch.add(requestProvider.updateRequestResponse(Long.valueOf(requestId), response));


            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            // With syncToNetwork false, observers of the routes URI requery without a network sync
            // being requested.
            if (routeId != -1) {
                Log.d(logTag, "notifyChange");
                resolver.notifyChange(RouteContract.routesUri, null, false);
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void rejectRequest(Intent intent) {
        // Rejects on the server, deletes the companion rows tied to the request, and stores the
        // server's response on the request row.
        Log.d(logTag, "doRequestReject");

        boolean doSync = false;
        boolean isAuthError = false;

        long requestId = intent.getLongExtra("request_id", -1);

        try {
            RequestClient api = new RequestClient(getApplicationContext());
            RequestResponse response = api.rejectRequest(requestId);

            ContentResolver resolver = getContentResolver();

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            CompanionProvider companionProvider = new CompanionProvider(getApplicationContext());
            RequestProvider requestProvider = new RequestProvider(getApplicationContext());

            batch.add(companionProvider.deleteByRequestId(requestId));

            batch.add(requestProvider.updateRequestResponse(Long.valueOf(requestId), response));

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
                // Notified only on success and after the reply is sent, so anything observing the
                // counter URI requeries once the rows have changed.
                getContentResolver().notifyChange(CounterContract.CONTENT_URI, null);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void acceptRequest(Intent intent) {
        // Accepts on the server, stores the response on the request row, and adds the sender as a
        // companion built from the stored request row.
        Log.d(logTag, "doRequestAccept");

        boolean doSync = false;
        boolean isAuthError = false;

        long requestId = intent.getLongExtra("request_id", -1);

        try {
            RequestClient api = new RequestClient(getApplicationContext());
            RequestResponse response = api.acceptRequest(requestId);

            ContentResolver resolver = getContentResolver();

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            RequestProvider requestProvider = new RequestProvider(getApplicationContext());
            CompanionProvider companionProvider = new CompanionProvider(getApplicationContext());

            //request state
            batch.add(requestProvider.updateRequestResponse(Long.valueOf(requestId), response));

            Cursor cursor = null;

            try {
                // Reads the request row for its sender id, the recipient route and the driver
                // flag; these become the companion row's values.
                cursor = resolver.query(RequestsContract.requestUri(requestId), new String[]{"request_id", "user_id", "recipient_route_id", "is_driver"}, null, null, null);

                if (cursor.moveToFirst()) {
                    // The boolean and integer literals are passed to Companion and
                    // insertMyCompanion as they stand. No companion is queued when the request row
                    // is missing.
                    batch.add(companionProvider.insertMyCompanion(new Companion(
                            cursor.getLong(cursor.getColumnIndexOrThrow("user_id")),
                            requestId,
                            cursor.getLong(cursor.getColumnIndexOrThrow("recipient_route_id")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("is_driver")) == 1,
                            false, true, 2), true));
                }

            } catch (Exception e) {
                // A lookup failure is only logged. The state update is still applied and the
                // accept is reported as success.
                Log.e(logTag, "doRequestAccept", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
                getContentResolver().notifyChange(CounterContract.CONTENT_URI, null);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void cancelRequest(Intent intent) {
        // Cancels on the server, stores the response on the request row, and detaches the request
        // from any route that pointed at it.
        Log.d(logTag, "doRequestCancel");

        boolean doSync = false;
        boolean isAuthError = false;

        long requestId = intent.getLongExtra("request_id", -1);

        try {
            RequestClient api = new RequestClient(getApplicationContext());
            RequestResponse response = api.cancelRequest(requestId);

            ContentResolver resolver = getContentResolver();

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            RequestProvider requestProvider = new RequestProvider(getApplicationContext());
            batch.add(requestProvider.updateRequestResponse(Long.valueOf(requestId), response));
            // Resets member_request_id to 0 on every route row holding this request id. This
            // undoes the link that requestPost sets.
            batch.add(ContentProviderOperation.newUpdate(RouteContract.routesUri).withValue("member_request_id", 0).withSelection("member_request_id=?", new String[]{"" + requestId}).build());

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void loadRequestsIn(Intent intent) {
        // Replaces incoming requests. requestProvider.deleteIncomingRequests() is queued first, so it runs before the
        // per-request operations. loadRequestsOut does the same with deleteOutgoingRequests().
        Log.d(logTag, "doRequestInLoad");

        boolean doSync = false;
        boolean isAuthError = false;

        AccountHelper.getUserId(getApplicationContext());

        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            ContentResolver resolver = getContentResolver();

            RequestProvider requestProvider = new RequestProvider(getApplicationContext());
            ProfileProvider profileProvider = new ProfileProvider(getApplicationContext());
            RouteOperations routeProvider = new RouteOperations(getApplicationContext());

            RequestClient api = new RequestClient(getApplicationContext());
            // Fetched before any local change; a failure leaves the stored incoming requests as
            // they were.
            List<Request> requests = api.getInRequests();

            Log.d(logTag, "doRequestInLoad count=" + requests.size());

            batch.add(requestProvider.deleteIncomingRequests());

            // Per request, the profile and any sender or recipient route are upserted before the
            // request row itself, so the row's references exist once the batch completes. A null
            // route is skipped.
            for (Request request : requests) {

                batch.add(profileProvider.upsertRequestProfile(request));

                if (request.getSenderRoute() != null) {
                    batch.add(routeProvider.buildUpsertOperation(request.getSenderRoute()));
                }

                if (request.getRecipientRoute() != null) {
                    batch.add(routeProvider.buildUpsertOperation(request.getRecipientRoute()));
                }

                batch.add(requestProvider.insertRequest(request));
            }

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void loadRequestsOut(Intent intent) {
        // Same steps as loadRequestsIn for outgoing requests, which are cleared first and then
        // rebuilt from the server's list.
        Log.d(logTag, "doRequestOutLoad");

        boolean doSync = false;
        boolean isAuthError = false;

        AccountHelper.getUserId(getApplicationContext());

        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            ContentResolver resolver = getContentResolver();

            RequestProvider requestProvider = new RequestProvider(getApplicationContext());
            ProfileProvider profileProvider = new ProfileProvider(getApplicationContext());
            RouteOperations routeProvider = new RouteOperations(getApplicationContext());

            RequestClient api = new RequestClient(getApplicationContext());
            List<Request> requests = api.getOutRequests();

            Log.d(logTag, "doRequestOutLoad count=" + requests.size());

            batch.add(requestProvider.deleteOutgoingRequests());

            for (Request request : requests) {

                batch.add(profileProvider.upsertRequestProfile(request));

                if (request.getSenderRoute() != null) {
                    batch.add(routeProvider.buildUpsertOperation(request.getSenderRoute()));
                }

                if (request.getRecipientRoute() != null) {
                    batch.add(routeProvider.buildUpsertOperation(request.getRecipientRoute()));
                }

                batch.add(requestProvider.insertRequest(request));
            }

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void loadRequestArchive(Intent intent) {
        // Pages through archived requests. Only offset 0 fetches the total and queues
        // requestProvider.deleteArchivedRequests() ahead of the page. Later pages add to what is already stored.
        Log.d(logTag, "doRequestArchiveLoad");

        boolean doSync = false;
        boolean isAuthError = false;

        AccountHelper.getUserId(getApplicationContext());

        // "count" is the page size and "offset" the start. Both default to 0, and the reply's
        // "count" is replaced with the number of requests received.
        int count = intent.getIntExtra("count", 0);
        int offset = intent.getIntExtra("offset", 0);
        int responseCount = 0;
        int responseTotalCount = 0;

        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            ContentResolver resolver = getContentResolver();

            RequestProvider requestProvider = new RequestProvider(getApplicationContext());
            ProfileProvider profileProvider = new ProfileProvider(getApplicationContext());
            RouteOperations routeProvider = new RouteOperations(getApplicationContext());

            RequestClient api = new RequestClient(getApplicationContext());
            List<Request> requests = api.getArchive(offset, count);

            responseCount = requests.size();

            Log.d(logTag, "doRequestArchiveLoad count=" + responseCount);

            // Example: offset 0 with count 20 clears the stored archive and writes 20 rows, also
            // returning "total_count". Offset 20 then appends the next 20 without clearing.
            if (offset == 0) {
                responseTotalCount = api.getArchiveCount();
                batch.add(requestProvider.deleteArchivedRequests());
            }

            for (Request request : requests) {

                batch.add(profileProvider.upsertRequestProfile(request));

                if (request.getSenderRoute() != null) {
                    batch.add(routeProvider.buildUpsertOperation(request.getSenderRoute()));
                }

                if (request.getRecipientRoute() != null) {
                    batch.add(routeProvider.buildUpsertOperation(request.getRecipientRoute()));
                }

                batch.add(requestProvider.insertRequest(request));
            }

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());
        results.putInt("count", responseCount);
        if (offset == 0) {
            results.putInt("total_count", responseTotalCount);
        }

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void loadRequests(Intent intent) {
        // Rebuilds every stored request from the server. Unlike the in, out and archive loaders,
        // it inserts routes with buildInsertOperation and picks update or insert for each profile
        // by checking the stored profile first.
        Log.d(logTag, "doRequestsLoad");

        boolean doSync = false;
        boolean isAuthError = false;

        AccountHelper.getUserId(getApplicationContext());

        try {

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            ContentResolver resolver = getContentResolver();

            RequestProvider requestProvider = new RequestProvider(getApplicationContext());
            ProfileProvider profileProvider = new ProfileProvider(getApplicationContext());
            RouteOperations routeProvider = new RouteOperations(getApplicationContext());

            // Queued before the fetch, but the batch is applied only after it, so a failed fetch
            // deletes nothing.
            batch.add(requestProvider.deleteAllRequests());

            RequestClient api = new RequestClient(getApplicationContext());
            List<Request> requests = api.getAllRequests();

            Log.d(logTag, "doRequestsLoad count=" + requests.size());

            for (Request request : requests) {
                batch.add(requestProvider.insertRequest(request));

                // Checks stored rows as they were before this batch. Two requests from a user not
                // yet stored both queue an insert.
                if (profileProvider.existsProfile(request.getUser().getUserId())) {
                    batch.add(profileProvider.updateRequestProfile(request));
                    Log.d(logTag, "Update user " + request.getUser().getName());
                } else {
                    batch.add(profileProvider.insertRequestProfile(request));
                    Log.d(logTag, "Insert user " + request.getUser().getName());
                }

                // A request may lack either route; each missing one is skipped.
                if (request.getSenderRoute() != null) {
                    batch.add(routeProvider.buildInsertOperation(request.getSenderRoute()));
                }

                if (request.getRecipientRoute() != null) {
                    batch.add(routeProvider.buildInsertOperation(request.getRecipientRoute()));
                }
            }

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void requestPost(Intent intent) {
        // Sends a ride request for a route and records it locally. The route and user come from a
        // stored search result when "search_result_id" is given, otherwise from the "route_id" and
        // "user_id" extras. The server's Request is completed with the route, message and user
        // before being inserted. The search result is then marked and the route linked to the new
        // request id.
        Log.d(logTag, "doRequestPost");

        boolean doSync = false;
        boolean isAuthError = false;

        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            ContentResolver resolver = getContentResolver();

            RequestProvider requestProvider = new RequestProvider(getApplicationContext());

            // requestPostIntent sets only "search_result_id", while requestPostRouteIntent sets
            // "route_id" and "user_id". Whatever is missing stays -1.
            long searchResultId = intent.getLongExtra("search_result_id", -1);
            long routeId = intent.getLongExtra("route_id", -1);
            long userId = intent.getLongExtra("user_id", -1);
            int isDriver = intent.getIntExtra("is_driver", 0);
            String message = intent.getStringExtra("message");

            // The stored search result overrides any route and user extras.
            if (searchResultId != -1) {
                Cursor cursor = null;

                try {

                    cursor = resolver.query(SearchResultsContract.buildSearchResultsUri(String.valueOf(searchResultId)), new String[]{"user_id", "route_id"}, null, null, null);

                    if (cursor.moveToFirst()) {
                        routeId = cursor.getLong(cursor.getColumnIndex("route_id"));
                        userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    } else {
                        // The exception is caught just below and logged, so routeId and userId
                        // keep their extra values and the post goes ahead with them.
                        throw new Exception("Search Result Not Found with id = " + searchResultId);
                    }

                } catch (Exception e) {
                    Log.e(logTag, "exists", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            RequestClient api = new RequestClient(getApplicationContext());
            // isDriver is passed through as the int from the extras, 0 when absent.
            Request result = api.postRequest(routeId, new RequestPost(message, isDriver));

            // Only the route id, note and user id are set on the server's answer before insert.
            // Those fields come from this request, not from the server.
            Route route = new Route();
            route.setRouteId(routeId);

            result.setRecipientRoute(route);
            result.setNote(message);

            Profile user = new Profile();
            user.setUserId(userId);

            result.setUser(user);

            batch.add(requestProvider.insertRequest(result));

            // Sets state 1 on the search result with this _id. For route-based posts the selection
            // compares _id with -1.
            batch.add(ContentProviderOperation.newUpdate(SearchResultsContract.searchResultsUri).withValue("state", 1).withSelection("_id=?", new String[]{String.valueOf(searchResultId)}).build());
            // Links the route row to the new request id; cancelRequest later resets the link to 0.
            batch.add(ContentProviderOperation.newUpdate(RouteContract.buildRouteUri("" + routeId)).withValue("member_request_id", result.getRequestId()).build());

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    /**
     * PHOTOS
     */

    private void removePhotos(Intent intent) {
        // Deletes a photo on the server and then the matching local row by photo and album. The
        // delete is direct, with no batch.
        Log.d(logTag, "doPhotoRemove");

        boolean doSync = false;
        boolean isAuthError = false;

        long photoId = intent.getLongExtra("photo_id", -1);
        long albumId = intent.getLongExtra("album_id", -1);

        // Album id 1 maps to the "car" album. Any other value, including the -1 default, maps to
        // "user".
        String albumName = (albumId == 1L) ? "car" : "user";

        try {
            UserDataClient api = new UserDataClient(getApplicationContext());
            api.deletePhoto(photoId, albumName);

            // The local row is matched on both the photo id and the numeric album id from the
            // intent.
            getContentResolver().delete(PhotosContract.CONTENT_URI, "photo_id=? AND album_id=?", new String[]{"" + photoId, "" + albumId});

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void uploadPhoto(Intent intent) {
        // Uploads one photo to the "car" or "user" album and inserts the server's photo row
        // locally. A Bitmap in "data" is written to a cache file first and replaces "file_path".
        // Otherwise the given path is uploaded as is.
        Log.d(logTag, "doPhotoUpload");

        boolean doSync = false;
        boolean isAuthError = false;
        final String tempFileName = "photo";

        // savePhotoIntent sets only "file_path", so for intents it builds the bitmap branch is
        // skipped.
        Bitmap bitmap = intent.getParcelableExtra("data");
        String filePath = intent.getStringExtra("file_path");
        long albumId = intent.getLongExtra("album_id", -1);

        String albumName = (albumId == 1L) ? "car" : "user";

        FileCache cashe = new FileCache(getApplicationContext());
        long userId = AccountHelper.getUserId(getApplicationContext());

        try {

            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The bitmap is always encoded as PNG. For that format Android ignores the quality
                // argument, so 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                cashe.writeBytes(bos.toByteArray(), tempFileName);
                // Recycled once its bytes are in the cache file; the Bitmap cannot be drawn
                // afterwards.
                bitmap.recycle();
                File fileToUpload = cashe.getFile(tempFileName);
                Log.d(logTag, "FileSize = " + fileToUpload.length());
                // The logged length is 0 when the file was not created, since File.length returns
                // 0 for a missing file.
                if (fileToUpload.exists()) {
                    Log.d(logTag, "TEMP FIle:" + fileToUpload.getPath());
                    filePath = fileToUpload.getPath();
                } else {
                    throw new Exception("Could not create file!");
                }
            }

            UserDataClient api = new UserDataClient(getApplicationContext());
            // Uses whichever path is now set: the cache file for a bitmap, or the caller's path.
            Photo saved = api.uploadPhotoFile(filePath, albumName);

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            batch.add(ContentProviderOperation.newInsert(PhotosContract.CONTENT_URI).withValues(saved.toValues(userId, albumName)).build());

            ContentResolver resolver = getContentResolver();

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after success or failure alike, so the "photo" cache file never outlives one
        // upload. When only a path was given, the file usually does not exist and nothing is
        // deleted.
        File fileToUpload = cashe.getFile(tempFileName);
        if (fileToUpload.exists()) {
            fileToUpload.delete();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void uploadAvatar(Intent intent) {
        // Uploads the cropped avatar and stores the returned name in the account profile's photo_3
        // column.
        Log.d(logTag, "doPhotoAvatarUpload");

        boolean doSync = false;
        boolean isAuthError = false;

        CropPhoto cropPhoto = intent.getParcelableExtra("data");

        UserDataClient api = new UserDataClient(getApplicationContext());
        long userId = AccountHelper.getUserId(getApplicationContext());

        try {

            String avatarName = api.uploadAvatar(cropPhoto);

            // A null name skips the local write but still reaches doSync, so the caller gets code
            // 0.
            if (avatarName != null) {

                ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                batch.add(ContentProviderOperation.newUpdate(AuthorityContract.toSyncAdapterUri(ProfilesContract.CONTENT_URI))
                        .withValue("photo_3", avatarName)
                        .withSelection("user_id=?", new String[]{"" + userId}).build());

                ContentResolver resolver = getContentResolver();

                if (!batch.isEmpty()) {
                    resolver.applyBatch("kz.garravan", batch);
                    Log.d(logTag, "applyBatch success");
                }
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void loadPhotos(Intent intent) {
        // Replaces every stored photo of one user with the server's "user" and "car" albums.
        // "user_id" defaults to 0, and loadPhotosIntent fills in the account id.
        Log.d(logTag, "doPhotosLoad");

        boolean doSync = false;
        boolean isAuthError = false;

        long userId = intent.getLongExtra("user_id", 0);

        try {
            UserDataClient api = new UserDataClient(getApplicationContext());
            // Both albums are fetched before any local change, so a failure in either keeps the
            // old rows.
            List<Photo> carPhotos = api.getUserPhotos(userId, "car");
            List<Photo> userPhotos = api.getUserPhotos(userId, "user");

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            // Queued first so the old rows go before the new ones are inserted. User photos are
            // then written before car photos.
            batch.add(ContentProviderOperation.newDelete(PhotosContract.userPhotosUri("" + userId)).build());

            for (Photo photo : userPhotos) {
                batch.add(ContentProviderOperation.newInsert(PhotosContract.CONTENT_URI).withValues(photo.toValues(userId, "user")).build());
            }

            for (Photo photo : carPhotos) {
                batch.add(ContentProviderOperation.newInsert(PhotosContract.CONTENT_URI).withValues(photo.toValues(userId, "car")).build());
            }

            ContentResolver resolver = getContentResolver();

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }


    /**
     * PROFILES
     */

    private void saveProfile(Intent intent) {
        // Saves the profile on the server, then rewrites the local profile row and replaces all of
        // the user's stored options with the parcel's options.
        Log.d(logTag, "doProfileSave");

        boolean doSync = false;
        boolean isAuthError = false;

        Profile profile = intent.getParcelableExtra("profile");

        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            UserDataClient api = new UserDataClient(getApplicationContext());
            api.saveProfile(profile);

            // Built with true, the same flag loadProfile passes for the account's own profile.
            batch.add(profile.toOperation(true));

            // Clears the old options first. When the parcel has no options, the user ends with
            // none stored.
            batch.add(ContentProviderOperation.newDelete(OptionsContract.CONTENT_URI).withSelection("user_id=?", new String[]{"" + profile.getUserId()}).build());

            Option[] options = profile.getOptions();

            if (options != null) {
                for (Option o : options) {
                    batch.add(o.toOperation(profile.getUserId()));
                }
            }

            if (!batch.isEmpty()) {
                getContentResolver().applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void loadProfile(Intent intent) {
        // Fetches a profile in one of three ways: by "auth_token" when non-empty, as the account's
        // own profile when "user_id" is absent, or for the given user id. It rewrites the profile
        // row, deletes the user's options and ratings, re-inserts options, and replies with the
        // resolved id and name.
        Log.d(logTag, "doProfileLoad");

        boolean doSync = false;
        boolean isAuthError = false;

        long userId = intent.getLongExtra("user_id", -1);
        String authToken = intent.getStringExtra("auth_token");

        // Absence of "user_id" means the own profile. This flag also goes to toOperation, even
        // when a token decided the fetch.
        boolean ownUser = userId == -1;
        String userName = null;

        try {
            Profile result = null;

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
            UserDataClient api = new UserDataClient(getApplicationContext(), requestFactory);

            // A token takes priority over the user id.
            if (!TextUtils.isEmpty(authToken)) {
                Log.d(logTag, "Get 1");
                result = api.getProfileByToken(authToken);
            } else {
                if (ownUser) {
                    Log.d(logTag, "Get 2");
                    result = api.getOwnProfile();
                } else {
                    Log.d(logTag, "Get 3");
                    result = api.getProfile(userId);
                }
            }

            if (result != null) {

                Log.d(logTag, result.toString());

                // The batch stays empty when the server returns null, and the reply is still code
                // 0.
                batch.add(result.toOperation(ownUser));
                // Replaces the requested id with the server's, so a token or own-profile fetch
                // reports the real id instead of -1.
                userId = result.getUserId();
                userName = result.getEmail();
                batch.add(ContentProviderOperation.newDelete(OptionsContract.CONTENT_URI).withSelection("user_id=?", new String[]{"" + result.getUserId()}).build());
                // Ratings are deleted here but not re-inserted by this handler.
                batch.add(ContentProviderOperation.newDelete(RatingsContract.CONTENT_URI).withSelection("user_id=?", new String[]{"" + result.getUserId()}).build());

                Option[] options = result.getOptions();

                if (options != null) {
                    for (Option o : options) {
                        batch.add(o.toOperation(result.getUserId()));
                    }
                }

            } else {
                Log.d(logTag, "Profile is null");
                userName = null;
            }

            ContentResolver resolver = getContentResolver();

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());
        // Example: no "user_id" and the server returns id 42 with an empty email, so "user_name"
        // is "42". If the fetch fails, both keys carry -1.
        results.putLong("user_id", userId);
        results.putString("user_name", TextUtils.isEmpty(userName) ? String.valueOf(userId) : userName);

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    /**
     * DICTIONARIES
     */

    private void loadDicOptions(Intent intent) {
        // Replaces the whole options dictionary with the server's list.
        Log.d(logTag, "doLoadDicOptions");

        boolean doSync = false;
        boolean isAuthError = false;

        try {

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            // Queued before the fetch but applied only after it, so a failed fetch keeps the old
            // dictionary.
            batch.add(ContentProviderOperation.newDelete(DicOptionsContract.CONTENT_URI).build());

            UserDataClient api = new UserDataClient(getApplicationContext());

            List<Option> opts = api.getOptions();

            for (Option option : opts) {
                batch.add(option.toOperation());
            }

            ContentResolver resolver = getContentResolver();

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    /**
     * MESSAGES
     */

    private void removeMessages(Intent intent) {
        // Deletes messages given by local _id. It reads their server ids, deletes those on the
        // server, and then removes the local rows.
        Log.d(logTag, "doMessagesRemove");

        boolean doSync = false;
        boolean isAuthError = false;

        long[] messagesId = intent.getLongArrayExtra("message_id");

        Cursor cursor = null;

        try {

            ContentResolver resolver = getContentResolver();

            // Boxes the ids so TextUtils.join can build the IN list. For example, local ids 3 and
            // 4 give "_id IN (3,4)".
            Long[] ids = new Long[messagesId.length];
            for (int i = 0; i < ids.length; i++)
                ids[i] = messagesId[i];

            cursor = resolver.query(MessagesContract.CONTENT_URI, new String[]{"message_id"}, "_id IN (" + TextUtils.join(",", ids) + ")", null, null);

            // Server side ids of the local messages
            long[] remoteMessagesId = new long[messagesId.length];

            // Filled in cursor order up to the number of rows found. The array keeps the length of
            // the requested id list.
            int cnt = 0;
            while (cursor.moveToNext()) {
                remoteMessagesId[cnt] = cursor.getLong(0);
                cnt++;
            }

            MessageApi api = new MessageApi(getApplicationContext());
            api.deleteMessages(remoteMessagesId);

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            MessageProvider messageProvider = new MessageProvider(getApplicationContext());

            // Each local id gets its own delete operation, applied together after the server call
            // succeeds.
            for (int i = 0; i < messagesId.length; i++) {
                batch.add(messageProvider.deleteMessageById(messagesId[i]));
            }

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed after every outcome, since the cursor is opened inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void setMessageRead(Intent intent) {
        // Marks a message read on the server and sets readed to 1 locally. Unlike removeMessages,
        // "message_id" here is matched against the message_id column, not the local _id.
        Log.d(logTag, "doMessagesSetReaded");

        boolean doSync = false;
        boolean isAuthError = false;

        long messageId = intent.getLongExtra("message_id", -1);

        Log.d(logTag, "messageId=" + messageId);

        try {

            MessageApi api = new MessageApi(getApplicationContext());
            api.markRead(messageId);

            ContentValues values = new ContentValues();
            values.put("readed", 1);

            ContentResolver resolver = getContentResolver();
            // The local update runs after the server call returns; a failed call leaves the flag
            // at 0.
            resolver.update(MessagesContract.CONTENT_URI, values, "message_id=?", new String[]{"" + messageId});

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void deliverQueuedMessages(Intent intent) {
        // Resends every undelivered local message for one user in order. Each success stamps the
        // row with the server id, the date and the delivered flag. The first failure ends the
        // pass.
        Log.d(logTag, "doMessagesQueueDelivery");

        boolean isAuthError = false;
        ContentResolver resolver = getContentResolver();

        MessageApi api = new MessageApi(getApplicationContext());
        long userId = intent.getLongExtra("user_id", -1);

        Cursor cursor = null;

        try {
            // Rows already flagged as errors are included, so an earlier failed send is retried
            // here. Every row has is_delivered 0, so the effective order is message_id then _id.
            cursor = resolver.query(MessagesContract.CONTENT_URI, null, "is_delivered=? AND user_id=?", new String[]{"0", Long.toString(userId)}, "is_delivered DESC, message_id, _id");

            while (cursor.moveToNext()) {
                String message = cursor.getString(cursor.getColumnIndex("message_text"));
                long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
                // The queue's user id becomes the recipient of each MessagePost.
                MessagePost messagePost = new MessagePost(message, userId);

                Log.d(logTag, "try send message: " + message);

                boolean doSync = false;

                try {
                    MessageResponse mr = api.sendMessage(messagePost);

                    ContentValues values = new ContentValues();
                    values.put("message_id", mr.getMessageId());
                    if (mr.getMessageDate() != null) {
                        values.put("message_date", mr.getMessageDate().getTime());
                    }
                    values.put("is_delivered", 1);
                    values.put("is_error", 0);
                    // is_error is cleared on success, so a row that failed earlier loses its error
                    // flag once delivered.
                    resolver.update(MessagesContract.CONTENT_URI, values, "_id=?", new String[]{Long.toString(messageId)});

                    doSync = true;

                } catch (HttpClientErrorException e) {
                    if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                        isAuthError = true;
                    }
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stop on the first failed message and mark the rest of the queue as failed
                if (!doSync) {
                    // The current row is still undelivered and unflagged, so it is flagged along
                    // with the rest. Rows flagged before are left as they are.
                    ContentValues values = new ContentValues();
                    values.put("is_error", 1);
                    resolver.update(MessagesContract.CONTENT_URI, values, "is_delivered=? AND is_error=? AND user_id=?",
                            new String[]{"0", "0", Long.toString(userId)});

                    ResultReceiver receiver = intent.getParcelableExtra("receiver");
                    Bundle results = new Bundle();
                    results.putAll(intent.getExtras());

                    if (isAuthError) {
                        receiver.send(2, results);
                    } else {
                        receiver.send(1, results);
                    }

                    // The return runs inside the try, so the finally block still closes the
                    // cursor.
                    return;
                }
            }

        } catch (Exception e) {
            Log.e(logTag, "exists", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached after every row is sent, or after the query or a cursor read threw and was
        // logged above. isAuthError can only be set on the failure path, which already returned,
        // so this reply is code 0.
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            receiver.send(0, results);
        }
    }

    private void sendMessage(Intent intent) {
        // Sends one message and updates its local row, found by local _id, with the server's id
        // and date and the delivered flag.
        Log.d(logTag, "doMessagesSend");

        boolean doSync = false;
        boolean isAuthError = false;

        MessagePost message = intent.getParcelableExtra("message");
        // The local _id of the row to update; -1 when absent.
        long messageId = intent.getLongExtra("message_id", -1);

        try {
            MessageApi api = new MessageApi(getApplicationContext());
            MessageResponse mr = api.sendMessage(message);

            ContentResolver resolver = getContentResolver();

            ContentValues values = new ContentValues();
            values.put("message_id", mr.getMessageId());
            if (mr.getMessageDate() != null) {
                values.put("message_date", mr.getMessageDate().getTime());
            }
            values.put("is_delivered", 1);

            String[] idStr = new String[]{Long.toString(messageId)};
            resolver.update(MessagesContract.CONTENT_URI, values, "_id=?", idStr);

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure the row is flagged is_delivered 0 and is_error 1. This update has its own
        // try, so the reply is still sent if it throws.
        if (!doSync) {
            try {
                ContentResolver resolver = getContentResolver();

                ContentValues values = new ContentValues();
                values.put("is_delivered", 0);
                values.put("is_error", 1);
                String[] idStr = new String[]{Long.toString(messageId)};
                resolver.update(MessagesContract.CONTENT_URI, values, "_id=?", idStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void loadMessages(Intent intent) {
        // Loads one page of a conversation. With "clear", messageProvider.deleteMessagesByUserId(userId) is queued
        // ahead of the page.
        Log.d(logTag, "doMessagesLoad");

        boolean doSync = false;
        boolean isAuthError = false;
        int count = 0;

        // "count" is the page size sent to the server. The reply's "count" becomes the number of
        // messages received.
        long userId = intent.getLongExtra("user_id", 0);
        int cnt = intent.getIntExtra("count", 0);
        int offset = intent.getIntExtra("offset", 0);
        boolean clear = intent.getBooleanExtra("clear", false);

        try {

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            MessageProvider messageProvider = new MessageProvider(getApplicationContext());

            if (clear) {
                batch.add(messageProvider.deleteMessagesByUserId(userId));
            }

            MessageApi api = new MessageApi(getApplicationContext());
            // The delete queued above is applied only together with this page, so a failed fetch
            // keeps the stored conversation.
            List<Message> messages = api.loadMessages(userId, offset, cnt);

            count = messages.size();

            for (Message message : messages) {
                batch.add(messageProvider.insertMessage(message, userId));
            }

            ContentResolver resolver = getContentResolver();

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());
        results.putInt("count", count);

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void removeDialogs(Intent intent) {
        // Deletes the dialog on the server, then removes the dialog row and every stored message
        // with that user in one batch.
        Log.d(logTag, "doDialogsRemove");

        boolean doSync = false;
        boolean isAuthError = false;

        try {
            long opponentUserId = intent.getLongExtra("user_id", -1);

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            MessageApi api = new MessageApi(getApplicationContext());
            api.deleteDialog(opponentUserId);

            DialogProvider dialogProvider = new DialogProvider(getApplicationContext());
            MessageProvider messageProvider = new MessageProvider(getApplicationContext());

            batch.add(dialogProvider.deleteByUserId(opponentUserId));
            batch.add(messageProvider.deleteMessagesByUserId(opponentUserId));

            ContentResolver resolver = getContentResolver();

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void loadDialogs(Intent intent) {
        // Inserts every dialog the server returns and writes each dialog partner's profile. Stored
        // dialogs are not cleared first.
        Log.d(logTag, "doLoadDialogs");

        boolean doSync = false;
        boolean isAuthError = false;

        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            MessageApi api = new MessageApi(getApplicationContext());
            List<Dialog> dialogs = api.loadDialogs();

            DialogProvider dialogProvider = new DialogProvider(getApplicationContext());
            ProfileProvider profileProvider = new ProfileProvider(getApplicationContext());

            for (Dialog dialog : dialogs) {

                batch.add(dialogProvider.insertDialog(dialog));

                // The existence check runs against stored rows before this batch, as in the other
                // loaders.
                if (profileProvider.existsProfile(dialog.getUserId().longValue())) {
                    batch.add(profileProvider.updateDialogProfile(dialog));
                } else {
                    batch.add(profileProvider.insertDialogProfile(dialog));
                }
            }

            ContentResolver resolver = getContentResolver();

            if (!batch.isEmpty()) {
                resolver.applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void addFriend(Intent intent) {
        // Adds a friend on the server, then inserts the friend row and upserts the friend's
        // profile together.
        Log.d(logTag, "doFriendsAdd");

        boolean doSync = false;
        boolean isAuthError = false;

        Friend friend = intent.getParcelableExtra("friend");
        FriendApi friendApi = new FriendApi(getApplicationContext());
        ProfileProvider profileProvider = new ProfileProvider(this);

        try {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            friendApi.addFriend(friend.getUserId());

            batch.add(ContentProviderOperation.newInsert(FriendsContract.CONTENT_URI)
                    .withValue("friend_user_id", friend.getUserId())
                    .build());

            batch.add(profileProvider.upsertFriendProfile(friend));

            if (!batch.isEmpty()) {
                getContentResolver().applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void removeFriend(Intent intent) {
        // Removes a friend on the server, then deletes the local friend row for that user id.
        Log.d(logTag, "doFriendsRemove");

        boolean doSync = false;
        boolean isAuthError = false;

        long friendUserId = intent.getLongExtra("user_id", 0);

        try {
            FriendApi friendApi = new FriendApi(getApplicationContext());

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            friendApi.removeFriend(friendUserId);

            batch.add(ContentProviderOperation.newDelete(FriendsContract.friendUri("" + friendUserId))
                    .build());

            if (!batch.isEmpty()) {
                getContentResolver().applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    /**
     * Events
     */

    private void loadEvents(Intent intent) {
        // EventSync does all the loading. Its public syncResult is read afterwards only to choose
        // the reply code.
        Log.d(logTag, "doEventsLoad");

        EventSync sync = new EventSync(this);
        sync.syncEvents(false);
        SyncResult result = sync.syncResult;

        Log.d(logTag, "numIoExceptions=" + result.stats.numIoExceptions + " numAuthExceptions=" + result.stats.numAuthExceptions + " numParseExceptions=" + result.stats.numParseExceptions);
        Log.d(logTag, "doEventsLoad inserts=" + result.stats.numInserts + " updates=" + result.stats.numUpdates + " deletes=" + result.stats.numDeletes);

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        // An auth exception gives code 2. Otherwise any I/O or parse exception counted in the
        // stats gives code 1, and a clean run gives code 0.
        if (result.stats.numAuthExceptions > 0) {
            receiver.send(2, results);
        } else {
            if (!hasSyncErrors(result)) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void loadMyEvents(Intent intent) {
        // Same as loadEvents, but syncEvents receives true.
        Log.d(logTag, "doEventsMyLoad");

        Log.d(logTag, "doEventsLoad");

        EventSync sync = new EventSync(this);
        sync.syncEvents(true);
        SyncResult result = sync.syncResult;

        Log.d(logTag, "doEventsLoad inserts=" + result.stats.numInserts + " updates=" + result.stats.numUpdates + " deletes=" + result.stats.numDeletes);

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (result.stats.numAuthExceptions > 0) {
            receiver.send(2, results);
        } else {
            if (!hasSyncErrors(result)) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void insertEvent(Intent intent) {
        // Creates an event on the server with the account as owner, then stores the event, its
        // uploaded photos and its invited visitors locally in one batch. The event insert must
        // stay at batch index 0, because photo and visitor rows take their local event id from
        // that result.
        Log.d(logTag, "doEventsInsert");

        boolean doSync = false;
        boolean isAuthError = false;

        Event event = intent.getParcelableExtra("event");

        EventApi api = new EventApi(this);

        EventPhoto[] eventPhotos = event.getPhotos();
        // Captured before the owner is appended, so the invite and local visitor steps see only
        // the visitors the caller chose, not the owner.
        EventVisitor[] eventVisitors = event.getVisitors();

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        Cursor cursor = null;

        try {
            // The account's profile row provides the owner's id, gender, names and photos.
            cursor = getContentResolver().query(ProfilesContract.profileUri("" + AccountHelper.getUserId(this)), new String[]{"user_id", "name", "surname", "gender", "photo_1", "photo_2", "photo_3"}, null, null, null);
            cursor.moveToFirst();

            EventVisitor owner = new EventVisitor();
            owner.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
            owner.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
            owner.setName(cursor.getString(cursor.getColumnIndex("name")));
            owner.setSurname(cursor.getString(cursor.getColumnIndex("surname")));
            owner.setPhoto1(cursor.getString(cursor.getColumnIndex("photo_1")));
            owner.setPhoto2(cursor.getString(cursor.getColumnIndex("photo_2")));
            owner.setPhoto3(cursor.getString(cursor.getColumnIndex("photo_3")));
            owner.setState("OWNER");

            // The author name is the name followed by one space and the surname, or the name alone
            // when the surname is empty. photo_3 becomes the avatar.
            String authorName = owner.getName();
            if (!TextUtils.isEmpty(owner.getSurname())) {
                authorName = authorName + " " + owner.getSurname();
            }
            event.setAuthor(authorName);
            event.setAvatar(owner.getPhoto3());

            // The owner is sent to the server as one of the visitors
            EventVisitor[] visitors = Arrays.copyOf(event.getVisitors(), event.getVisitors().length + 1);
            visitors[visitors.length - 1] = owner;
            event.setVisitors(visitors);

            Event result = api.createEvent(event);

            // The description is sent in a separate call after creation and only when non-empty.
            if (!TextUtils.isEmpty(result.getDescription())) {
                api.addDescription(result.getEventId(), result.getDescription());
            }

            result.setState("OWNER");
            // Stored with state OWNER. As operation 0 of the batch, its generated row id feeds the
            // back references below.
            batch.add(ContentProviderOperation.newInsert(EventsContract.CONTENT_URI).withValues(result.toContentValues()).build());

            // Only photos with a local path are uploaded and stored. Photos without a path are
            // skipped.
            for (int i = 0; i < eventPhotos.length; i++) {
                if (!TextUtils.isEmpty(eventPhotos[i].getLocalPath())) {
                    boolean chosenMain = eventPhotos[i].isMain();
                    EventPhoto repPhoto = api.uploadPhoto(result.getEventId(), eventPhotos[i]);
                    // The photo made main on the photos page is made main on the server too, in
                    // place of the first upload.
                    if (chosenMain) {
                        api.setMainPhoto(result.getEventId(), repPhoto.getPhotoId());
                        batch.add(ContentProviderOperation.newUpdate(EventPhotosContract.CONTENT_URI).withValue("photo_is_main", 0).withSelection("photo_event_id=? AND photo_is_main=1", new String[]{String.valueOf(result.getEventId())}).build());
                        repPhoto.setMain(true);
                    }
                    // The back reference fills _photo_event_id with the local id of the event row
                    // inserted as operation 0.
                    batch.add(ContentProviderOperation.newInsert(EventPhotosContract.CONTENT_URI).withValues(repPhoto.toContentValues(result.getEventId())).withValueBackReference("_photo_event_id", 0).build());
                    eventPhotos[i] = repPhoto;
                    // The first photo in the array sets the event's photo columns, and the main
                    // one, when chosen, sets them over it; only photos uploaded in this call.
                    if (i == 0 || chosenMain) {
                        batch.add(ContentProviderOperation.newUpdate(EventsContract.CONTENT_URI).withValue("photo_1", repPhoto.getContent1()).withValue("photo_2", repPhoto.getContent2()).withValue("photo_3", repPhoto.getContent3()).withSelection("event_id=?", new String[]{String.valueOf(result.getEventId())}).build());
                    }
                }
            }

            // One sendInvites call carries every chosen visitor's id. Each visitor is then stored
            // with state SEND and linked to operation 0.
            if (eventVisitors.length > 0) {

                long[] userIdToInvite = new long[eventVisitors.length];

                for (int i = 0; i < eventVisitors.length; i++) {
                    userIdToInvite[i] = eventVisitors[i].getUserId();
                }

                api.sendInvites(result.getEventId(), userIdToInvite);

                for (EventVisitor visitor : eventVisitors) {
                    visitor.setState("SEND");
                    batch.add(ContentProviderOperation.newInsert(EventVisitorsContract.CONTENT_URI).withValues(visitor.toContentValues(result.getEventId())).withValueBackReference("_visitor_event_id", 0).build());
                }
            }

            if (!batch.isEmpty()) {
                getContentResolver().applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void updateEvent(Intent intent) {
        // Sends the edited event to the server, then rewrites the local event row, uploads new
        // photos and deletes flagged ones, optionally moves the main-photo flag, and sends invites
        // for new or still-pending visitors. The existing event row's local _id links new photo
        // and visitor rows.
        Log.d(logTag, "doEventsUpdate");

        boolean doSync = false;
        boolean isAuthError = false;

        Event event = intent.getParcelableExtra("event");
        // "photo_id" names the photo to make main; -1 when absent means the main photo is left as
        // it is.
        Long mainPhotoId = intent.getLongExtra("photo_id", -1);

        EventApi api = new EventApi(this);

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        EventPhoto[] eventPhotos = event.getPhotos();
        EventVisitor[] eventVisitors = event.getVisitors();

        Cursor cursor = null;

        try {
            // Reads the local row id first, because rows added below are linked by value rather
            // than by back reference.
            cursor = getContentResolver().query(EventsContract.CONTENT_URI, new String[]{"_id"}, "event_id=?", new String[]{String.valueOf(event.getEventId())}, null);
            cursor.moveToFirst();

            long eventRowId = cursor.getLong(0);

            Event remoteEvent = api.editEvent(event);
            // Called even when the description is empty, unlike insertEvent.
            api.addDescription(remoteEvent.getEventId(), remoteEvent.getDescription());
            batch.add(ContentProviderOperation.newUpdate(EventsContract.CONTENT_URI).withValues(remoteEvent.toContentValues()).withSelection("event_id=" + remoteEvent.getEventId(), null).build());

            for (int i = 0; i < eventPhotos.length; i++) {
                if (!TextUtils.isEmpty(eventPhotos[i].getLocalPath())) {
                    EventPhoto repPhoto = api.uploadPhoto(remoteEvent.getEventId(), eventPhotos[i]);
                    // New photo rows take the existing event row's local id directly.
                    batch.add(ContentProviderOperation.newInsert(EventPhotosContract.CONTENT_URI).withValues(repPhoto.toContentValues(remoteEvent.getEventId())).withValue("_photo_event_id", eventRowId).build());
                    eventPhotos[i] = repPhoto;
                } else if (eventPhotos[i].isDeleted()) {
                    api.removePhoto(remoteEvent.getEventId(), eventPhotos[i].getPhotoId());
                    batch.add(ContentProviderOperation.newDelete(EventPhotosContract.CONTENT_URI).withSelection("photo_event_id=? AND photo_id=?", new String[]{String.valueOf(remoteEvent.getEventId()), String.valueOf(eventPhotos[i].getPhotoId())}).build());
                }
            }

            //set main photo
            if (mainPhotoId != -1) {
                // Clears the old main flag before setting the new one. In the other order, the
                // first update's selection would also match the photo just marked and clear it
                // again.
                api.setMainPhoto(remoteEvent.getEventId(), mainPhotoId);
                batch.add(ContentProviderOperation.newUpdate(EventPhotosContract.CONTENT_URI).withValue("photo_is_main", 0).withSelection("photo_event_id=? AND photo_is_main=1", new String[]{String.valueOf(remoteEvent.getEventId())}).build());
                batch.add(ContentProviderOperation.newUpdate(EventPhotosContract.CONTENT_URI).withValue("photo_is_main", 1).withSelection("photo_event_id=? AND photo_id=?", new String[]{String.valueOf(remoteEvent.getEventId()), String.valueOf(mainPhotoId)}).build());
            }

            // add evant guests
            if (eventVisitors.length > 0) {
                // Invites go to visitors with no state yet and to those in state OK or SEND.
                // Visitors in any other state are left out of the call, which still runs when the
                // list ends up empty.
                List<Long> visitorsIdToUpdate = new ArrayList<Long>();

                for (EventVisitor visitor : eventVisitors) {
                    if (TextUtils.isEmpty(visitor.getState())) {
                        visitorsIdToUpdate.add(visitor.getUserId());
                        continue;
                    }
                    if (visitor.getState().equalsIgnoreCase("OK") || visitor.getState().equalsIgnoreCase("SEND")) {
                        visitorsIdToUpdate.add(visitor.getUserId());
                    }
                }

                Log.d(logTag, "visitors id to send " + visitorsIdToUpdate);

                long[] toSent = PermissionUtils.toLongArray(visitorsIdToUpdate);
                api.sendInvites(remoteEvent.getEventId(), toSent);

                // Visitors with no state are new and inserted with state SEND. All others keep
                // their own state, which is written back onto their existing row.
                for (EventVisitor visitor : eventVisitors) {
                    if (TextUtils.isEmpty(visitor.getState())) {
                        visitor.setState("SEND");
                        batch.add(ContentProviderOperation.newInsert(EventVisitorsContract.CONTENT_URI).withValues(visitor.toContentValues(remoteEvent.getEventId())).withValue("_visitor_event_id", eventRowId).build());
                    } else {
                        batch.add(ContentProviderOperation.newUpdate(EventVisitorsContract.CONTENT_URI).withValue("visitor_state", visitor.getState()).withSelection("_visitor_event_id=? AND visitor_user_id=?", new String[]{String.valueOf(eventRowId), String.valueOf(visitor.getUserId())}).build());
                    }
                }
            }

            if (!batch.isEmpty()) {
                getContentResolver().applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    private void removeEvent(Intent intent) {
        // Deletes the event on the server and then its local row. The log text matches
        // insertEvent's.
        Log.d(logTag, "doEventsInsert");

        boolean doSync = false;
        boolean isAuthError = false;

        long eventId = intent.getLongExtra("event_id", 0);

        EventApi api = new EventApi(this);
        new EventID(eventId);

        try {
            api.removeEvent(eventId);

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            batch.add(ContentProviderOperation.newDelete(EventsContract.eventUri(eventId)).build());

            if (!batch.isEmpty()) {
                getContentResolver().applyBatch("kz.garravan", batch);
                Log.d(logTag, "applyBatch success");
            }

            doSync = true;

        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                isAuthError = true;
            } else {
                isAuthError = false;
            }
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle results = new Bundle();
        results.putAll(intent.getExtras());

        if (isAuthError) {
            receiver.send(2, results);
        } else {
            if (doSync) {
                receiver.send(0, results);
            } else {
                receiver.send(1, results);
            }
        }
    }

    /**
     * INVITES
     */

    private void changeInviteState(Intent intent) {
        // Answers an event invite and needs no reply target. Every failure below is only logged.
        int notificationId = intent.getIntExtra("notification_id", -1);
        long inviteId = intent.getLongExtra("invite_id", -1);
        long eventId = intent.getLongExtra("event_id", -1);
        String status = intent.getStringExtra("status_code");

        Log.d(logTag, "doInvitesAccept inviteId=" + inviteId + " state=" + status);

        // Cancelled before the server call, so the notification goes away whatever the outcome.
        NotificationHelper.cancelNotification(this, notificationId);

        EventApi api = new EventApi(this);

        try {
            // Local rows change only when the server reports success. A false answer leaves the
            // invite stored.
            if (api.changeInviteState(inviteId, eventId, status)) {

                ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

                // Operation 0 deletes the invite. An accepted event's insert then becomes
                // operation 1.
                batch.add(ContentProviderOperation.newDelete(InvitesContract.inviteUri(inviteId)).build());

                // Only an "OK" answer, case ignored, downloads the full event so it appears in the
                // local event list.
                if (status.equalsIgnoreCase("OK")) {
                    Event event = api.getEvent(eventId);

                    batch.add(ContentProviderOperation.newInsert(EventsContract.CONTENT_URI).withValues(event.toContentValues()).build());

                    if (event.getPhotos() != null) {
                        for (EventPhoto photo : event.getPhotos()) {
                            // Back reference 1 points at the event insert, not at the invite
                            // delete at index 0. Visitor rows use the same index.
                            batch.add(ContentProviderOperation.newInsert(EventPhotosContract.CONTENT_URI).withValues(photo.toContentValues(event.getEventId())).withValueBackReference("_photo_event_id", 1).build());
                        }
                    }

                    if (event.getVisitors() != null) {
                        for (EventVisitor visitor : event.getVisitors()) {
                            batch.add(ContentProviderOperation.newInsert(EventVisitorsContract.CONTENT_URI).withValues(visitor.toContentValues(event.getEventId())).withValueBackReference("_visitor_event_id", 1).build());
                        }
                    }
                }

                if (!batch.isEmpty()) {
                    getContentResolver().applyBatch("kz.garravan", batch);
                }
            }

        } catch (Exception e) {
            Log.e(logTag, "Exception", e);
        }

    }


    /**
     * COMMON
     */

    public static void registerCallback(IntentCallback callback) {
        // Only activities may register, because dispatchToCallbacks casts each listener to
        // Activity to read its launching intent. Adding at index 0 puts the newest registration
        // first.
        if (callback instanceof Activity) {
            callbackListeners.add(0, callback);
        } else {
            throw new ClassCastException("Only activities can be registered to receive callback from " + SyncRestService.class.getName());
        }
    }

    /**
     * Removing a callback that was never registered leaves the list unchanged.
     */
    public static void unregisterCallback(IntentCallback callback) {
        callbackListeners.remove(callback);
    }

    /**
     * Connected or connecting both count as available. No active network returns false without
     * calling isConnectedOrConnecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Any I/O, parse or auth exception in the stats counts as an error. The callers test auth
     * first, so here the auth term never changes their reply code.
     */
    private boolean hasSyncErrors(SyncResult result) {
        return result.stats.numIoExceptions > 0 || result.stats.numParseExceptions > 0 || result.stats.numAuthExceptions > 0;
    }

    /**
     * Falls back to the application context when this service's own lookup returns null. This
     * covers code that is given the service as its Context.
     */
    @Override
    public Object getSystemService(String name) {
        Object obj = super.getSystemService(name);
        if (obj == null) {
            obj = getApplicationContext().getSystemService(name);
        }
        return obj;
    }

    /**
     * Hands the callback to the main thread in a ServiceIntentRunnable, since this method runs on
     * the worker thread.
     */
    private void postCallback(final Intent callbackIntent) {
        this.mainHandler.post(new ServiceIntentRunnable(this, callbackIntent));
    }

    /**
     * Delivers to the first registered activity whose launching intent names the same component as
     * the callback; backupDbIntent sets that component from its Class argument. With the newest
     * registration at the front, the most recent match wins, and the break limits delivery to one
     * activity.
     */
    void dispatchToCallbacks(Intent callbackIntent) {
        for (IntentCallback callback : callbackListeners) {
            Intent callingIntent = ((Activity) callback).getIntent();
            if (callbackIntent.getComponent().equals(callingIntent.getComponent())) {
                callback.handleIntent(callbackIntent);
                break;
            }
        }
    }

    /**
     * Wraps the text in a TextToastRunnable on the main thread; the worker thread itself never
     * touches the UI.
     */
    private void showMessage(final String aMsg) {
        this.mainHandler.post(new TextToastRunnable(this, aMsg));
    }

    /**
     * PUBLIC INTENTS
     */

    public static Intent loadDicOptionsIntent(Context context, ResultReceiver receiver, String callbackAction) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("loadDicOptions");
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * The id is matched against the message_id column by setMessageRead.
     */
    public static Intent setMessageReadIntent(Context context, ResultReceiver receiver, String callbackAction, long messageId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("setMessageReaded");
        intent.putExtra("message_id", messageId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * "user_id" selects whose undelivered messages are resent and is also the recipient of each
     * send.
     */
    public static Intent messageQueueIntent(Context context, ResultReceiver receiver, String callbackAction, long userId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("messageQuequeDelivery");
        intent.putExtra("user_id", userId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Dialogs are inserted without clearing old ones first.
     */
    public static Intent loadDialogsIntent(Context context, ResultReceiver receiver, String callbackAction) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("loadDialogs");
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * These are local _id values; removeMessages looks up the server ids itself.
     */
    public static Intent removeMessagesIntent(Context context, ResultReceiver receiver, String callbackAction, long[] messageId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("removeMessages");
        intent.putExtra("message_id", messageId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Loads the given user's routes. Passing the account's own id loads all of the account's
     * routes instead.
     */
    public static Intent loadUserRoutesIntent(Context context, ResultReceiver receiver, String callbackAction, long userId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("loadRoutes");
        intent.putExtra("user_id", userId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * The key is spelled "rotes_active", as loadRoutes reads it. Its presence picks the active or
     * inactive branch.
     */
    public static Intent loadRoutesIntent(Context context, ResultReceiver receiver, String callbackAction, boolean active) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("loadRoutes");
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        intent.putExtra("rotes_active", active);
        return intent;
    }

    /**
     * saveRoute stores the server's returned route, not this parcel.
     */
    public static Intent saveRouteIntent(Context context, ResultReceiver receiver, String callbackAction, Route route) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("saveRoute");
        intent.putExtra("route", route);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Delegates to EventSync with false.
     */
    public static Intent eventsLoadIntent(Context context, ResultReceiver receiver, String callbackAction) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("eventsLoad");
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Delegates to EventSync with true.
     */
    public static Intent eventsMyLoadIntent(Context context, ResultReceiver receiver, String callbackAction) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("eventsMyLoad");
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * An event id of 0 marks a new event and selects the insert action. Any other id selects
     * update.
     */
    public static Intent eventIntent(Context context, ResultReceiver receiver, String callbackAction, Event content) {
        Intent intent = new Intent(context, SyncRestService.class);
        if (content.getEventId() == 0) {
            intent.setAction("eventsInsert");
        } else {
            intent.setAction("eventsUpdate");
        }
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        intent.putExtra("event", content);
        return intent;
    }

    /**
     * Chooses insert or update the same way as eventIntent.
     */
    public static Intent eventWithPhotoIntent(Context context, ResultReceiver receiver, String callbackAction, Event content, Long photoId) {
        Intent intent = new Intent(context, SyncRestService.class);
        if (content.getEventId() == 0) {
            intent.setAction("eventsInsert");
        } else {
            intent.setAction("eventsUpdate");
        }
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        intent.putExtra("event", content);
        // Only updateEvent reads "photo_id"; insertEvent takes the main photo from the photos'
        // own flags.
        intent.putExtra("photo_id", photoId);
        return intent;
    }

    /**
     * "event_id" defaults to 0 in removeEvent when absent.
     */
    public static Intent removeEventIntent(Context context, ResultReceiver receiver, String callbackAction, long eventId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("eventsRemove");
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        intent.putExtra("event_id", eventId);
        return intent;
    }

    /**
     * Reconciles one route's companions, as opposed to replacing them.
     */
    public static Intent loadRoutesCompanionsIntent(Context context, ResultReceiver receiver, String callbackAction, long routeId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("loadRouteCompanions");
        intent.putExtra("route_id", routeId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * modifyRoute sets the account's id and owner flag on the parcel before storing it.
     */
    public static Intent modifyRouteIntent(Context context, ResultReceiver receiver, String callbackAction, Route route) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("modifyRoute");
        intent.putExtra("route", route);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * The account's id, not an extra, chooses which companion and profile-route rows are removed.
     */
    public static Intent removeRouteIntent(Context context, ResultReceiver receiver, String callbackAction, long routeId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("removeRoute");
        intent.putExtra("route_id", routeId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Starts the full companion reconciliation, which runs even without a connectivity check.
     */
    public static Intent loadCompanionsIntent(Context context, ResultReceiver receiver, String callbackAction) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("loadCompanionsLoad");
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * The Friend parcel supplies both the friend row's user id and the profile data.
     */
    public static Intent addFriendIntent(Context context, ResultReceiver receiver, String callbackAction, Friend friend) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("friendsAdd");
        intent.putExtra("friend", friend);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * The id is both sent to the server and used to build the local friend URI.
     */
    public static Intent friendsRemoveIntent(Context context, ResultReceiver receiver, String callbackAction, long friendUserId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("friendsRemove");
        intent.putExtra("user_id", friendUserId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Replaces every stored incoming request.
     */
    public static Intent requestsInLoadIntent(Context context, ResultReceiver receiver, String callbackAction) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("requestsInLoad");
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Replaces every stored outgoing request.
     */
    public static Intent requestsOutLoadIntent(Context context, ResultReceiver receiver, String callbackAction) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("requestsOutLoad");
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Archives on the server and sets is_active 0 locally.
     */
    public static Intent hideRouteIntent(Context context, ResultReceiver receiver, String callbackAction, long routeId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("hideRoute");
        intent.putExtra("route_id", routeId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Restores on the server and sets is_active 1 locally.
     */
    public static Intent restoreRouteIntent(Context context, ResultReceiver receiver, String callbackAction, long routeId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("restoreRoute");
        intent.putExtra("route_id", routeId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Replaces the given user's stored photos from both albums.
     */
    public static Intent loadUserPhotosIntent(Context context, ResultReceiver receiver, String callbackAction, long userId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("loadPhotos");
        intent.putExtra("user_id", userId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * The account id is read when the intent is built, not when it is handled.
     */
    public static Intent loadPhotosIntent(Context context, ResultReceiver receiver, String callbackAction) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("loadPhotos");
        intent.putExtra("user_id", AccountHelper.getUserId(context));
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * The CropPhoto parcel is uploaded as is; only the returned name is stored.
     */
    public static Intent uploadAvatarIntent(Context context, ResultReceiver receiver, String callbackAction, CropPhoto cropPhoto) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("uploadAvatar");
        intent.putExtra("data", cropPhoto);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Album id 1 uploads to "car" and any other value to "user".
     */
    public static Intent savePhotoIntent(Context context, ResultReceiver receiver, String callbackAction, String photoFilePath, long albumId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("uploadPhotos");
        intent.putExtra("file_path", photoFilePath);
        intent.putExtra("album_id", albumId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * The route and user are read from the stored search result with this id.
     */
    public static Intent requestPostIntent(Context context, ResultReceiver receiver, String callbackAction, long searchResultId, int isDriver, String message) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("requestPost");
        intent.putExtra("search_result_id", searchResultId);
        intent.putExtra("is_driver", isDriver);
        intent.putExtra("message", message);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * For posts without a search result; the search-result update then matches no row with a real
     * id.
     */
    public static Intent requestPostRouteIntent(Context context, ResultReceiver receiver, String callbackAction, long routeId, long userId, int isDriver, String message) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("requestPost");
        intent.putExtra("route_id", routeId);
        intent.putExtra("user_id", userId);
        intent.putExtra("is_driver", isDriver);
        intent.putExtra("message", message);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Album id 1 selects "car" on the server, and the numeric id must match the stored row's
     * album_id.
     */
    public static Intent removePhotosIntent(Context context, ResultReceiver receiver, String callbackAction, long photoId, long albumId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("removePhotos");
        intent.putExtra("photo_id", photoId);
        intent.putExtra("album_id", albumId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * Carries no ResultReceiver. The callback intent names the caller's class, which
     * dispatchToCallbacks matches against registered activities.
     */
    public static Intent backupDbIntent(Context context, Class callback, String callbackAction) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("backupDB");
        Intent callbackIntent = new Intent(context, callback);
        callbackIntent.setAction(callbackAction);
        intent.putExtra("callbackIntent", callbackIntent);
        return intent;
    }

    /**
     * Sending both ids skips the companion lookup of the request id in terminateRequest.
     */
    public static Intent requestTerminateIntent(Context context, ResultReceiver receiver, String callbackAction, long requestId, long routeId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("requestTerminate");
        intent.putExtra("request_id", requestId);
        intent.putExtra("route_id", routeId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    public static Intent requestTerminateRouteIntent(Context context, ResultReceiver receiver, String callbackAction, long routeId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("requestTerminate");
        intent.putExtra("route_id", routeId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * On success, observers of the counter URI are also notified.
     */
    public static Intent requestRejectIntent(Context context, ResultReceiver receiver, String callbackAction, long requestId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("requestReject");
        intent.putExtra("request_id", requestId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * On success, the sender is added as a companion and the counter URI is notified.
     */
    public static Intent requestAcceptIntent(Context context, ResultReceiver receiver, String callbackAction, long requestId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("requestAccept");
        intent.putExtra("request_id", requestId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * On success, routes that pointed at this request are unlinked.
     */
    public static Intent requestCancelIntent(Context context, ResultReceiver receiver, String callbackAction, long requestId) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("requestCancel");
        intent.putExtra("request_id", requestId);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }

    /**
     * saveProfile stores this parcel after the server accepts it, and replaces the user's options
     * with the parcel's.
     */
    public static Intent saveProfileIntent(Context context, ResultReceiver receiver, String callbackAction, Profile profile) {
        Intent intent = new Intent(context, SyncRestService.class);
        intent.setAction("saveProfile");
        intent.putExtra("profile", profile);
        intent.putExtra("receiver", receiver);
        intent.putExtra("callbackAction", callbackAction);
        return intent;
    }
}
