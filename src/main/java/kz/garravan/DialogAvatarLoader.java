/*
 * Downloads the avatar of a chat dialog off the main thread, then shows a new-message notification
 * with it. doInBackground calls loadAvatar on a worker thread. onPostExecute calls deliverBitmap
 * on the UI thread, which passes the message, dialog and bitmap to NotificationHelper. The String
 * arguments given to execute are never read.
 */
package kz.garravan;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import kz.garravan.domain.model.Dialog;
import kz.garravan.domain.model.Message;
import kz.garravan.util.CircleTransform;
import kz.garravan.util.NotificationHelper;

class DialogAvatarLoader extends AsyncTask<String, Void, Bitmap> {
    private Message message;
    private Dialog dialog;
    final GCMIntentService service;

    DialogAvatarLoader(GCMIntentService service, Message message, Dialog dialog) {
        this.service = service;
        this.message = message;
        this.dialog = dialog;
    }

    protected Bitmap loadAvatar(String... params) {
        Bitmap loadedImage = null;
        try {
            // The address is the base_uri string resource with the dialog's photo path appended
            // directly, with no separator added.
            String url = service.getApplicationContext().getString(R.string.base_uri) + (dialog.getPhoto());
            Log.d(GCMIntentService.TAG, "load bitmap " + url);
            // Picasso's get() loads synchronously, which is why it runs in doInBackground; the
            // image is sized to avatar_small_size on both sides and circle-cropped.
            loadedImage = Picasso.with(service.getApplicationContext()).load(url)
                    .transform(new CircleTransform())
                    .resizeDimen(R.dimen.avatar_small_size, R.dimen.avatar_small_size)
                    .get();
        } catch (IOException ex) {
            // On failure the bitmap stays null, and the notification is still requested with that
            // null.
            Log.e(GCMIntentService.TAG, ex.getMessage());
        }
        return loadedImage;
    }

    protected void deliverBitmap(Bitmap result) {
        super.onPostExecute(result);
        NotificationHelper.showMessageNotification(service.getApplicationContext(), message, dialog, result);
    }

    @Override
    protected Bitmap doInBackground(String[] params) {
        return loadAvatar(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverBitmap(result);
    }
}
