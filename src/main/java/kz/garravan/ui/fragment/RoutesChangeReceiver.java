/*
 * Receives the three list and tracking broadcasts that RoutesListFragment registers for between
 * onResume and onPause. Each of them only asks the fragment's adapter to redraw its rows; any
 * other action is ignored.
 */
package kz.garravan.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class RoutesChangeReceiver extends BroadcastReceiver {
	final RoutesListFragment fragment;

	RoutesChangeReceiver(RoutesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Matching is by exact action string, which must equal the strings added to the filter in
		// onResume.
		if (intent.getAction().equals("kz.garravan.ACTION_ROUTES_LIST_CHANGED")) {
			Log.d(RoutesListFragment.TAG, "kz.garravan.ACTION_ROUTES_LIST_CHANGED");
			fragment.adapter.notifyDataSetChanged();
		} else if (intent.getAction().equals("kz.garravan.ACTION_TRACKING_STOPED")) {
			Log.d(RoutesListFragment.TAG, "kz.garravan.ACTION_TRACKING_STOPED");
			fragment.adapter.notifyDataSetChanged();
		} else if (intent.getAction().equals("kz.garravan.ACTION_TRACKING_STARTED")) {
			Log.d(RoutesListFragment.TAG, "kz.garravan.ACTION_TRACKING_STARTED");
			fragment.adapter.notifyDataSetChanged();
		}
	}
}
