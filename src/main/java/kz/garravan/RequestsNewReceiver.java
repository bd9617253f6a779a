/*
 * Final receiver of the ordered new-request broadcast. When the result code is still the initial
 * 0, it starts RequestAvatarLoader for the request; otherwise it only plays sound and vibration.
 */
package kz.garravan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kz.garravan.domain.model.Request;
import kz.garravan.util.NotificationHelper;

class RequestsNewReceiver extends BroadcastReceiver {

	final GCMIntentService service;
	final Request request;

	RequestsNewReceiver(GCMIntentService service, Request request) {
		super();
		this.service = service;
		this.request = request;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int resultCode = getResultCode();
		if (resultCode == 0) {
			new RequestAvatarLoader(service, request).execute();
		} else {
			NotificationHelper.playSoundAndVibrate(context);
		}
	}
}
