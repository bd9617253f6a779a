/*
 * Opens the request dialog for a route when the action button is tapped; bindRoute attaches it
 * only when the user is neither owner nor member and has no pending request.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class RequestRouteClickListener implements View.OnClickListener {

    final RouteDetailFragment fragment;
    final long routeId;

    RequestRouteClickListener(final RouteDetailFragment fragment, final long routeId) {
        this.fragment = fragment;
        this.routeId = routeId;
    }

    @Override
    public void onClick(final View v) {
        fragment.showRequestDialog(routeId);
    }
}
