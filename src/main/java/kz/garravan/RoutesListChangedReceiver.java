/*
 * Final receiver for the routes-list broadcast after an OK status; its onReceive is empty, so the
 * result is ignored.
 */
package kz.garravan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RoutesListChangedReceiver extends BroadcastReceiver {

	final GCMIntentService service;

	RoutesListChangedReceiver(GCMIntentService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
