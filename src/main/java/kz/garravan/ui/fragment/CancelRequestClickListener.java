/*
 * Opens the cancel-request confirmation for one pending request when the action button is tapped;
 * bindRoute attaches it only in the cancel state, passing the row's member_request_id.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class CancelRequestClickListener implements View.OnClickListener {

    final RouteDetailFragment fragment;
    final long requestId;

    CancelRequestClickListener(final RouteDetailFragment fragment, final long requestId) {
        this.fragment = fragment;
        this.requestId = requestId;
    }

    @Override
    public void onClick(final View v) {
        fragment.confirmCancelRequest(requestId);
    }
}
