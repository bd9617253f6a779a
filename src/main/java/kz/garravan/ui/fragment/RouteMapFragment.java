/*
 * Map screen for one route, taken from the "route_id" argument, or -1 when there are no arguments.
 * Once the map is ready, RouteLoaderCallbacks draws the route and fills points, while the
 * fragment's own loader is a TrackingRouteLoader. Tracking counts as active only when the tracking
 * service is running for this same route. Each ready location is sent to the server by
 * SendRouteLocationTask. While the fragment is resumed, a RouteTrackingReceiver follows tracking
 * start and stop broadcasts.
 */
package kz.garravan.ui.fragment;

import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.domain.loader.TrackingRouteLoader;
import kz.garravan.util.TrackingController;

public class RouteMapFragment extends BaseTrackingFragment {

	static final String TAG = RouteMapFragment.class.getSimpleName();

	long routeId;

	List points = new ArrayList<>();

    long currentUserId;

	@Override
	protected void onLocationReady(Location location) {
		SendRouteLocationTask task = new SendRouteLocationTask(this, location);
		// The three null arguments are not used by SendRouteLocationTask's doInBackground.
		task.execute((Void) null, (Void) null, (Void) null);
	}

	@Override
	protected boolean isTrackingEnabled() {
		// Example: with the service running for route 5, a fragment for route 7 reports false, and
		// so does one whose routeId is -1.
		if (TrackingController.isTrackingServiceRunning(getActivity()) && (routeId != -1)) {
			if (routeId == TrackingController.getStartedRouteId(getActivity())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void startTracking() {
		if (TrackingController.canStartTracking(getActivity())) {
			TrackingController.startRouteTracking(getActivity(), routeId);
		}
	}

	@Override
	protected void loadList() {
		if (getContext() != null) {
			// Rather than querying here, this tells content observers registered on ROUTE_URI to
			// reload.
			getContext().getContentResolver().notifyChange(TrackingRouteLoader.ROUTE_URI, null);
		}
	}

	@Override
	protected List getTrackingPoints() {
		return points;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		routeId = getArguments() != null ? getArguments().getLong("route_id") : -1;

		getAdapter().setRouteIconRes(R.drawable.ic_tracking_route_circle);

		currentUserId = AccountHelper.getUserId(getActivity());
	}


	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The parent's loader is discarded; only the TrackingRouteLoader is returned.
		super.onCreateLoader(id, args);

		return new TrackingRouteLoader(getActivity(), routeId);
	}

	/**
	 * Загрузчики
	 */
	private LoaderManager.LoaderCallbacks loaderCallbacks = new RouteLoaderCallbacks(this);

	@Override
	public void onMapReady(GoogleMap map) {
		// The route loader starts only when the map is ready, so showRoute has a map to draw on.
		getLoaderManager().initLoader(0,  null, loaderCallbacks);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here and clearing the field pairs with onResume, so at most one receiver
		// is registered, and only while the fragment is resumed.
		if (trackingReceiver != null) {
			getActivity().unregisterReceiver(trackingReceiver);
			trackingReceiver = null;
		}
	}

	private RouteTrackingReceiver trackingReceiver;

	@Override
	public void onResume() {
		super.onResume();

		if (trackingReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("kz.garravan.ACTION_TRACKING_STOPED");
			filter.addAction("kz.garravan.ACTION_TRACKING_STARTED");

			trackingReceiver = new RouteTrackingReceiver(this);

			getActivity().registerReceiver(trackingReceiver, filter);
		}
	}
}
