/*
 * Shows the current user's active routes from the route content provider and decides, on first
 * creation, whether to fetch fresh routes from the server. On a fresh start with an expired
 * timestamp and a network connection, it shows the loading state and schedules a sync. Otherwise,
 * and on any restore from saved state, the cursor loader only shows what is stored locally. A
 * successful "action_routes_load" sync saves the current time under this fragment's tag, which the
 * next expiry check reads.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kz.garravan.R;
import kz.garravan.provider.RouteContract;
import kz.garravan.ui.adapter.RouteActionListener;
import kz.garravan.util.AppPreferences;
import kz.garravan.util.AppUtils;

public class ActiveRoutesFragment extends RoutesListFragment implements RouteActionListener {

	public static final String TAG = ActiveRoutesFragment.class.getSimpleName();

	@Override
	public void refreshData() {
		Log.d(TAG, "refreshData");
		// The sync starts half a second later through StartRouteSyncRunnable, which does nothing
		// if the fragment has lost its activity by then.
		new Handler().postDelayed(new StartRouteSyncRunnable(this), 500);
	}

	@Override
	protected void onSyncSuccess(String action, Bundle data) {
		super.onSyncSuccess(action, data);
		if (action.equals("action_routes_load")) {
			AppPreferences.saveCurrentTimestamp(getActivity(), TAG);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// A restore from saved state never refreshes from the network, even when the timestamp
			// has expired.
			getLoaderManager().initLoader(0, null, this);
			showContent();
		} else if (AppPreferences.isTimestampExpired(getActivity(), TAG) && AppUtils.isNetworkConnected(getActivity())) {
			getLoaderManager().initLoader(0, null, this);
			showLoading();
			refreshData();
		} else {
			getLoaderManager().initLoader(0, null, this);
			showContent();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Selects only this user's rows whose is_active equals "1", ordered by route_id
		// descending, ignoring case.
		return new CursorLoader(
				getActivity(),
				RouteContract.buildUserUri(getUserId() + ""),
				null,
				"is_active=?", new String[]{"1"},
				"route_id COLLATE NOCASE DESC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_routes_active, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		View routeSearchButton = view.findViewById(R.id.routes_search);

		routeSearchButton.setOnClickListener(new RoutesSearchClickListener(this));
	}
}
