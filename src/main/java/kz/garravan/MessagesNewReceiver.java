/*
 * Final receiver of the ordered new-message broadcast. Result code 0, the sender's initial code,
 * means no earlier receiver changed it, and leads to DialogAvatarLoader with the stored message
 * and dialog. Any other code only plays sound and vibration.
 */
package kz.garravan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kz.garravan.domain.model.Dialog;
import kz.garravan.domain.model.Message;
import kz.garravan.util.NotificationHelper;

class MessagesNewReceiver extends BroadcastReceiver {

	final GCMIntentService service;
	final Message message;
	final Dialog dialog;

	MessagesNewReceiver(GCMIntentService service, Message message, Dialog dialog) {
		super();
		this.service = service;
		this.message = message;
		this.dialog = dialog;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int resultCode = getResultCode();
		if (resultCode == 0) {
			new DialogAvatarLoader(service, message, dialog).execute();
		} else {
			NotificationHelper.playSoundAndVibrate(context);
		}
	}
}
