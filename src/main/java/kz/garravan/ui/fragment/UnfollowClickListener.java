/*
 * Opens the leave confirmation for the held route when the unfollow button is tapped; bindRoute
 * attaches it only when the user is a member but not the owner.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class UnfollowClickListener implements View.OnClickListener {

    final RouteDetailFragment fragment;
    final long routeId;

    UnfollowClickListener(final RouteDetailFragment fragment, final long routeId) {
        this.fragment = fragment;
        this.routeId = routeId;
    }

    @Override
    public void onClick(final View v) {
        fragment.confirmLeave(routeId);
    }
}
