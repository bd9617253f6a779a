/*
 * Positive button of the restart-tracking dialog: starts tracking for the held route id, then
 * opens its tracking screen, the same steps startRouteTracking takes when no tracking service is
 * running.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;

import kz.garravan.util.IntentNavigator;
import kz.garravan.util.TrackingController;

class TrackingStartListener implements DialogInterface.OnClickListener {
	final RoutesListFragment fragment;
	final long routeId;

	TrackingStartListener(RoutesListFragment fragment, long routeId) {
		this.fragment = fragment;
		this.routeId = routeId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		TrackingController.startRouteTracking(fragment.getActivity(), routeId);
		IntentNavigator.openRouteTracking(fragment.getActivity(), routeId);
	}
}
