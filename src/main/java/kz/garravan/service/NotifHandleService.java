/*
 * Handles the actions behind notification buttons on an IntentService worker thread: stopping
 * tracking, or accepting or rejecting a request. The static create*Intent methods build intents
 * that carry the action plus notification and request ids, and onHandleIntent dispatches on that
 * action. Accept and reject call the server through RequestClient first. They then mirror the
 * response into the local store with one applyBatch call. Last, they either cancel the
 * notification and signal the counter URI, or post an error toast to the main thread.
 */
package kz.garravan.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

import kz.garravan.R;
import kz.garravan.util.TrackingController;
import kz.garravan.domain.remote.RequestClient;
import kz.garravan.domain.model.Companion;
import kz.garravan.domain.model.RequestResponse;
import kz.garravan.provider.CompanionProvider;
import kz.garravan.provider.RequestProvider;
import kz.garravan.provider.CounterContract;
import kz.garravan.provider.RequestsContract;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Service that handle push notification action buttons
 */
public class NotifHandleService extends IntentService {
    private static final String LOG_TAG = NotifHandleService.class.getSimpleName();
    /**
     * These action strings are shared by the create*Intent builders and the dispatch in
     * onHandleIntent, so both sides must use the same constants.
     */
    private static final String ACTION_TRACKING_STOP = "trackingStop";
    private static final String ACTION_REQUEST_ACCEPT = "requestAccept";
    private static final String ACTION_REQUEST_REJECT = "requestReject";
    /**
     * Bound to the main looper so that work posted from the worker thread of onHandleIntent runs
     * on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public NotifHandleService() {
        super(LOG_TAG);
    }

    public static Intent createTrackingStopIntent(Context context) {
        Intent intent = new Intent(context, NotifHandleService.class);
        intent.setAction(ACTION_TRACKING_STOP);
        return intent;
    }

    public static Intent createAcceptIntent(Context context, int notificationId, long requestId) {
        Intent intent = new Intent(context, NotifHandleService.class);
        intent.setAction(ACTION_REQUEST_ACCEPT);
        // The handlers read these keys back with -1 defaults, so the key strings here and there
        // must match exactly.
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("request_id", requestId);
        return intent;
    }

    private void showToastMessage(final int code) {

        // Posts the toast work rather than running it, because callers run on the IntentService
        // worker thread.
        mainHandler.post(new ResToastRunnable(this, code));
    }

    private void handleTrackingStop(Intent intent) {
        Log.d(LOG_TAG, "doTrackingStop");
        TrackingController.stopTracking(getApplicationContext());
    }

    public static Intent createRejectIntent(Context context, int notificationId, long requestId) {
        Intent intent = new Intent(context, NotifHandleService.class);
        intent.setAction(ACTION_REQUEST_REJECT);
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("request_id", requestId);
        return intent;
    }


    private void handleRequestReject(Intent intent) {
        Log.d(LOG_TAG, "doRequestReject");
        boolean unauthorized = false;
        boolean success = false;
        // Missing extras default to -1. A -1 request id is still sent to the server, and cancel
        // would receive a -1 notification id on success.
        int notificationId = intent.getIntExtra("notification_id", -1);
        long requestId = intent.getLongExtra("request_id", -1);
        Log.d(LOG_TAG, "requestID=" + requestId + " notoficationId=" + notificationId);
        try {
            RequestClient client = new RequestClient(this.getApplicationContext());
            // The server call comes first, so if it throws, the batch is never built and the local
            // data stays unchanged.
            RequestResponse response = client.rejectRequest(requestId);
            ContentResolver cr = getContentResolver();
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            CompanionProvider cmProvider = new CompanionProvider(getApplicationContext());
            RequestProvider rqProvider = new RequestProvider(getApplicationContext());
            // The companion deletion and the request update go into the same list and are applied
            // in one applyBatch call.
            ops.add(cmProvider.deleteByRequestId(requestId));
            ops.add(rqProvider.updateRequestResponse(requestId, response));
            if (!ops.isEmpty()) {
                // "kz.garravan" must equal the provider authority, or applyBatch throws and the
                // reject is reported as a load error.
                cr.applyBatch("kz.garravan", ops);
                Log.d(LOG_TAG, "applyBatch success");
            }
            success = true;
        } catch (HttpClientErrorException ex) {
            if (ex.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                unauthorized = true;
            }
            ex.printStackTrace();
            success = false;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            success = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        // Unauthorized is checked first, and it is only ever set together with success=false. The
        // notification is cancelled only on success, so it stays shown after any error.
        if (unauthorized) {
            showToastMessage(R.string.autorization_error);
        } else if (!success) {
            showToastMessage(R.string.http_load_error);
        } else if (success) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            // Notifies observers of the counter URI without writing anything to it.
            getContentResolver().notifyChange(CounterContract.CONTENT_URI, null);
        }
    }

    private void handleRequestAccept(Intent intent) {
        Log.d(LOG_TAG, "doRequestAccept");
        boolean unauthorized = false;
        boolean success = false;
        int notificationId = intent.getIntExtra("notification_id", -1);
        long requestId = intent.getLongExtra("request_id", -1);
        Log.d(LOG_TAG, "requestID=" + requestId + " notoficationId=" + notificationId);
        try {
            RequestClient client = new RequestClient(this.getApplicationContext());
            RequestResponse response = client.acceptRequest(requestId);
            ContentResolver cr = getContentResolver();
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            RequestProvider rqProvider = new RequestProvider(getApplicationContext());
            CompanionProvider cmProvider = new CompanionProvider(getApplicationContext());
            // Added before the local lookup, so the request update is still applied if the query
            // below fails or finds no row.
            ops.add(rqProvider.updateRequestResponse(requestId, response));
            Cursor cursor = null;
            try {
                // Reads the stored request row for the user id, recipient route id and is_driver
                // flag needed to build the companion.
                cursor = cr.query(RequestsContract.requestUri(requestId), new String[]{"request_id", "user_id", "recipient_route_id", "is_driver"}, null, null, null);
                if (cursor.moveToFirst()) {
                    // Only is_driver == 1 maps to true. When no row exists, no companion insert is
                    // added and the batch holds only the request update.
                    ops.add(cmProvider.insertMyCompanion(new Companion(cursor.getLong(cursor.getColumnIndexOrThrow("user_id")), requestId, cursor.getLong(cursor.getColumnIndexOrThrow("recipient_route_id")), cursor.getInt(cursor.getColumnIndexOrThrow("is_driver")) == 1, false, true, 2), true));
                }
            } catch (Exception ex) {
                // A failed lookup is logged and swallowed here, so the outer block still applies
                // the batch and reports success.
                Log.e(LOG_TAG, "doRequestAccept", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (!ops.isEmpty()) {
                cr.applyBatch("kz.garravan", ops);
                Log.d(LOG_TAG, "applyBatch success");
            }
            success = true;
        } catch (HttpClientErrorException ex) {
            if (ex.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                unauthorized = true;
            }
            ex.printStackTrace();
            success = false;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            success = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        if (unauthorized) {
            showToastMessage(R.string.autorization_error);
        } else if (!success) {
            showToastMessage(R.string.http_load_error);
        } else if (success) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            getContentResolver().notifyChange(CounterContract.CONTENT_URI, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Unrecognised actions do nothing. The action must be non-null, because equals is called
        // on it.
        String action = intent.getAction();
        if (action.equals(ACTION_REQUEST_ACCEPT)) {
            handleRequestAccept(intent);
        } else if (action.equals(ACTION_REQUEST_REJECT)) {
            handleRequestReject(intent);
        } else if (action.equals(ACTION_TRACKING_STOP)) {
            handleTrackingStop(intent);
        }
    }
}
