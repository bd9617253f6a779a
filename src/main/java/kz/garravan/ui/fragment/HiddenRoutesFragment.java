/*
 * Shows the routes under the fragment's user id whose is_active column is 0, newest route_id first
 * by case-insensitive text order, through the base list's loader id 0. A network reload runs only
 * on a fresh start when the timestamp stored under TAG has expired and a connection exists. A
 * successful load saves a new timestamp under the same key, so a later fresh start within the
 * expiry window reads local data only.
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

public class HiddenRoutesFragment extends RoutesListFragment implements RouteActionListener {
	final public static String TAG = HiddenRoutesFragment.class.getSimpleName();

	@Override
	public void refreshData() {
		Log.d(TAG, "refreshData");
		// Waits 500 ms on the calling thread's looper; RefreshRoutesTask checks that the fragment
		// is still attached before it starts the service.
		new Handler().postDelayed(new RefreshRoutesTask(this), 500);
	}

	@Override
	protected void onSyncSuccess(String action, Bundle extras) {
		super.onSyncSuccess(action, extras);
		if (action.equals("action_routes_load")) {
			AppPreferences.saveCurrentTimestamp(getActivity(), TAG);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every branch starts the loader; only the middle one also shows the spinner and asks the
		// server.
		if (savedInstanceState != null) {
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
	public Loader onCreateLoader(int i, Bundle bundle) {
		return new CursorLoader(getActivity(), RouteContract.buildUserUri(getUserId() + ""), null, "is_active=?",
				new String[] { "0" }, "route_id COLLATE NOCASE DESC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_routes_hidden, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		int actionBarHeight = AppUtils.getActionBarHeight(getActivity());
		// Bottom padding grows by the action bar height, e.g. 16 px of padding and a 56 px bar
		// give 72 px.
		emptyView.setPadding(emptyView.getPaddingLeft(), emptyView.getPaddingTop(), emptyView.getPaddingRight(), actionBarHeight + emptyView.getPaddingBottom());
	}
}
