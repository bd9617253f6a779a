/*
 * Positive-button handler of the trip request dialog. It shows a progress dialog, then starts
 * SyncRestService with the result id, the selected spinner position and the typed message. The
 * reply reaches the fragment's syncReceiver under ACTION_REQUEST_POST. onSyncSuccess then hides
 * the progress dialog; onSyncFailure hides it and also shows a load error.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class RequestPostClickListener implements DialogInterface.OnClickListener {

    final SearchResultsFragment fragment;
    final long searchResultId;
    final Spinner spinner;
    final EditText messageText;

    RequestPostClickListener(SearchResultsFragment searchResultsFragment, long id, Spinner spinner, EditText editText) {
        this.fragment = searchResultsFragment;
        this.searchResultId = id;
        this.spinner = spinner;
        this.messageText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The spinner and the text field are read at click time, so any edits made while the
        // dialog was open are the ones sent.
        fragment.showProgressDialog(R.string.request_post_process);
        fragment.getActivity().startService(SyncRestService.requestPostIntent(
                fragment.getActivity(),
                fragment.syncReceiver,
                "ACTION_REQUEST_POST",
                this.searchResultId,
                spinner.getSelectedItemPosition(),
                messageText.getText().toString()));
        dialog.dismiss();
    }
}
