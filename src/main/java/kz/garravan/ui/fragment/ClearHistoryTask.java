/*
 * Runs the history deletion on an AsyncTask worker thread after a one-second pause, then closes
 * the progress dialog that ClearHistoryClickListener opened. The deletion goes through the
 * fragment's activity content resolver.
 */
package kz.garravan.ui.fragment;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import kz.garravan.provider.SearchHistContract;

/**
 * Deletes every search history row off the UI thread, then calls hideProgressDialog.
 */
class ClearHistoryTask extends AsyncTask<Void, Long, Void> {
    final ClearHistoryClickListener owner;

    ClearHistoryTask(ClearHistoryClickListener owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Any exception, including a detached fragment with no activity, is only logged under the
        // fragment's tag, so onPostExecute still runs and hides the dialog.
        try {
            // clearing
            TimeUnit.SECONDS.sleep(1);

            owner.fragment.getActivity().getContentResolver().delete(
                    SearchHistContract.searchHistUri,
                    null,                       // delete all
                    null
            );

        } catch (Exception e) {
            Log.e(owner.fragment.tag, e.getMessage(), e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        owner.fragment.hideProgressDialog();
    }
}
