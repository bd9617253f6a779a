/*
 * Lists every route under the URI for one user id, with no is_active filter, newest route_id
 * first. The id comes from the user_id argument when arguments exist, and otherwise stays the
 * signed-in account set in the base onCreate.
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

public class UserRoutesFragment extends RoutesListFragment {
	final private static String TAG = UserRoutesFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.f_routes_user, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// getLong gives 0 when arguments exist without user_id.
			setUserId(getArguments().getLong("user_id"));
		}
		Log.d(TAG, "onCreate " + getUserId());
		// Overrides the base class, which turned the options menu on.
		setHasOptionsMenu(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
		// Unlike the hidden list, a fresh start always reloads from the server, while a recreated
		// fragment uses local data only.
		if (savedInstanceState == null) {
			showLoading();
			refreshData();
		}
	}

	@Override
	public Loader onCreateLoader(int i, Bundle bundle) {
		return new CursorLoader(getActivity(), RouteContract.buildUserUri(getUserId() + ""), null, null, null, "route_id COLLATE NOCASE DESC");
	}

	@Override
	public void refreshData() {
		Log.d(TAG, "refreshData");
		new Handler().postDelayed(new UserRefreshTask(this), 500);
	}
}
