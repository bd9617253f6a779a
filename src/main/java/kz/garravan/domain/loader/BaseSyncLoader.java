/*
 * Base for background loaders that record sync or request failures as two flags, an auth error and
 * a data error, which callers read through the getters after a load. The flags are set from a
 * SyncResult's counters or from a caught exception, and nothing here clears them once they are
 * set.
 */
package kz.garravan.domain.loader;

import android.content.Context;
import android.content.SyncResult;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

import kz.garravan.domain.sync.BaseSyncAdapter;

public abstract class BaseSyncLoader extends AsyncTaskLoader {

    private String tag = this.getClass().getSimpleName();

    private boolean dataError;
    private boolean authError;

    public BaseSyncLoader(Context context) {
        super(context);
    }

    private void setDataError(boolean dataError) {
        this.dataError = dataError;
    }

    private void setAuthError(boolean authError) {
        this.authError = authError;
    }

    /**
     * Sets the error flags from the counters of the sync result.
     */
    protected void handleSyncResult(SyncResult syncResult) {
        // Auth exceptions take precedence: when any are counted, the data flag is left alone even
        // if the IO, parse or conflict counters are also above zero; with 0 auth and 2 IO
        // exceptions, only the data flag is set.
        if (syncResult.stats.numAuthExceptions > 0) {
            setAuthError(true);
        } else if (syncResult.stats.numConflictDetectedExceptions + syncResult.stats.numIoExceptions + syncResult.stats.numParseExceptions > 0) {
            setDataError(true);

        }
    }

    protected void handleException(Exception exception) {
        if (exception instanceof HttpClientErrorException) {
            Log.e(tag, "HttpClientErrorException", exception);
            // A 401 sets the auth flag in addition to the data flag; any other client error status
            // sets only the data flag.
            if (((HttpClientErrorException) exception).getStatusCode() == HttpStatus.UNAUTHORIZED) {
                setAuthError(true);
            }
            setDataError(true);
        } else if (exception instanceof HttpServerErrorException) {
            Log.e(tag, "HttpServerErrorException", exception);
            setDataError(true);
        } else {
            Log.e(tag, "Exception", exception);
            setDataError(true);
        }
    }

    /**
     * Sets the error flags from the sync result of the adapter.
     */
    protected void handleStatus(BaseSyncAdapter syncAdapter) {
        // Reads the adapter's syncResult field, so it reflects whatever the adapter has recorded
        // by the time this is called.
        handleSyncResult(syncAdapter.syncResult);
    }

    public boolean getDataError() {
        return dataError;
    }

    public boolean getAuthError() {
        return authError;
    }

}
