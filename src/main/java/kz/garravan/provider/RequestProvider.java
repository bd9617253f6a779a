/*
 * Builds write operations on the requests table: bulk deletes by list URI, and status or response
 * updates for one request. It also checks the companions table for routes linked to a request.
 */
package kz.garravan.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.Date;

import kz.garravan.domain.model.Request;
import kz.garravan.domain.model.RequestResponse;

public class RequestProvider extends BaseProvider {
    private static final String TAG = RequestProvider.class.getSimpleName();

    public RequestProvider(Context context) {
        super(context);
    }

    /**
     * No selection is added, so this clears every row the base URI reaches. The three deletes
     * below rely on their URIs alone to narrow the rows.
     */
    public ContentProviderOperation deleteAllRequests() {
        return ContentProviderOperation.newDelete(RequestsContract.CONTENT_URI)
                .build();
    }

    public ContentProviderOperation deleteArchivedRequests() {
        return ContentProviderOperation.newDelete(RequestsContract.archivedRequestsUri())
                .build();
    }

    public ContentProviderOperation deleteIncomingRequests() {
        return ContentProviderOperation.newDelete(RequestsContract.incomingRequestsUri())
                .build();
    }

    public ContentProviderOperation deleteOutgoingRequests() {
        return ContentProviderOperation.newDelete(RequestsContract.outgoingRequestsUri())
                .build();
    }

    /**
     * statusDate is stored as milliseconds since the epoch via getTime. id and statusDate must not
     * be null, since both are dereferenced while the operation is built.
     */
    public ContentProviderOperation updateRequestStatus(Long id, Long statusId, String statusName, Date statusDate) {

        return ContentProviderOperation.newUpdate(RequestsContract.CONTENT_URI)
                .withValue("status_id", statusId)
                .withValue("status_name", statusName)
                .withValue("status_date", statusDate.getTime())
                .withSelection("request_id=?", new String[]{id.toString()})
                .build();
    }

    /**
     * The response's own values replace the matching columns of the row with this request_id; the
     * other columns stay.
     */
    public ContentProviderOperation updateRequestResponse(Long id, RequestResponse requestResponse) {
        return ContentProviderOperation.newUpdate(RequestsContract.CONTENT_URI)
                .withValues(requestResponse.toValues())
                .withSelection("request_id=?", new String[]{id.toString()})
                .build();
    }

    public ContentProviderOperation insertRequest(Request request) {
        return ContentProviderOperation.newInsert(RequestsContract.CONTENT_URI)
                .withValues(request.toValues())
                .build();
    }

    /**
     * Asks the companions table, not the requests table, whether any row carries this
     * companion_request_id. No row, an exception or a null cursor gives false.
     */
    public boolean hasCompanionRoutes(long requestId) {
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(CompanionsContract.CONTENT_URI, new String[]{"companion_route_id"}, "companion_request_id=?", new String[]{requestId + ""}, null);
            return cursor.moveToFirst();

        } catch (Exception e) {
            Log.e(TAG, "exists", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }
}
