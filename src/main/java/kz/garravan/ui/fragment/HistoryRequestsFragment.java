/*
 * Request list that reads outgoingRequestsUri, newest status date first. It treats its data as
 * fresh until the timestamp saved under its TAG expires. It fetches through DelayedHistoryLoad,
 * and each successful list load renews that timestamp.
 */
package kz.garravan.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import kz.garravan.provider.RequestsContract;
import kz.garravan.util.AppPreferences;

public class HistoryRequestsFragment extends BaseRequestFragment {

    public static final String TAG = HistoryRequestsFragment.class.getSimpleName();

    @Override
    protected void onSyncSuccess(String action, Bundle resultData) {
        super.onSyncSuccess(action, resultData);
        if (action.equals("action_requests_load")) {
            // The timestamp key is this class's simple name, so the history list's freshness is
            // tracked apart from MyRequestsFragment's.
            AppPreferences.saveCurrentTimestamp(getActivity(), TAG);
        }
    }

    @Override
    public void loadData() {
        Handler handler = new Handler();
        // Defers the sync by 500 ms. DelayedHistoryLoad checks that the fragment is still attached
        // before starting it.
        handler.postDelayed(new DelayedHistoryLoad(this), 500);
    }

    @Override
    protected boolean hasCachedData() {
        // Reads the timestamp saved in onSyncSuccess. Before the first successful load, or after
        // it expires, the base class shows progress and syncs.
        return !AppPreferences.isTimestampExpired(getActivity(), TAG);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle extras) {
        Uri uri = RequestsContract.outgoingRequestsUri();
        // "status_date DESC" puts the most recently changed requests first.
        return new CursorLoader(getActivity(), uri, REQUEST_COLUMNS, null, null, "status_date DESC");
    }

}
