/*
 * Starts the first-page archive sync for a RequestListFragment: ten items from the fragment's
 * current offset, under the action name action_requests_load.
 */
package kz.garravan.ui.fragment;

import android.content.Intent;

import kz.garravan.service.SyncRestService;

class InitialLoadRunnable implements Runnable {

	final RequestListFragment owner;

	InitialLoadRunnable(RequestListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		int count = 10;
		// The runnable fires after a delay, so the fragment may have been detached by then; in
		// that case no service is started.
		if (owner.getActivity() != null) {
			Intent syncIntent = SyncRestService.requestsArchiveIntent
					(owner.getActivity(),
					owner.syncReceiver,
					"action_requests_load",
					count,
					owner.offset);
			owner.getActivity().startService(syncIntent);
		}
	}

}
