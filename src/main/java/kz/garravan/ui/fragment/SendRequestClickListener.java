/*
 * When Send is tapped in the request dialog, shows a progress dialog and starts SyncRestService to
 * post a request for the fragment's tripId to its ownerId. The request carries the chosen spinner
 * position and the typed message. The result comes back under "action_request_post", which
 * onSyncSuccess answers only by hiding the progress dialog.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import kz.garravan.R;
import kz.garravan.service.SyncRestService;

class SendRequestClickListener implements DialogInterface.OnClickListener {

    final RouteDetailFragment fragment;
    final Spinner spinner;
    final EditText text;

    SendRequestClickListener(final RouteDetailFragment fragment, final Spinner spinner, final EditText text) {
        this.fragment = fragment;
        this.spinner = spinner;
        this.text = text;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        fragment.showProgressDialog(R.string.request_post_process);

        fragment.getActivity().startService(SyncRestService.requestPostRouteIntent(fragment.getActivity(), fragment.syncReceiver, "action_request_post", fragment.tripId, fragment.ownerId, spinner.getSelectedItemPosition(), text.getText().toString()));
        dialog.dismiss();
    }
}
