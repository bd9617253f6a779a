/*
 * Reacts to the new-message broadcast. A message for the shown user advances the paging offset and
 * is reported as read, and while the fragment is not paused the list reloads.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kz.garravan.service.SyncRestService;

class NewMessageReceiver extends BroadcastReceiver {

    final MessagesFragment fragment;

    NewMessageReceiver(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras default to -1.
        long userId = intent.getLongExtra("user_id", -1);
        long messageId = intent.getLongExtra("message_id", -1);
        // Message belongs to the current dialog
        if(userId == fragment.userId) {
            fragment.messageCount++;
            // Set messages as readed
            fragment.getActivity().startService(SyncRestService.setMessageReadIntent(fragment.getActivity(), fragment.syncReceiver,
                    "messages_set_readed", messageId));
        }
        // This check does not depend on the user match, so messages for other users also reload
        // the list when not paused.
        if(!fragment.paused) {
            // Restart Loader
            Bundle bundle = new Bundle();
            bundle.putInt("scroll_mode", 3);
            fragment.getLoaderManager().restartLoader(1, bundle, fragment);
            // The result code matters only when the broadcast is delivered in order.
            setResultCode(Activity.RESULT_OK);
        }
    }
}
