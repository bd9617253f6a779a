/*
 * Downloads the avatar of the user behind a request on a worker thread, then shows a request
 * notification with it on the UI thread. doInBackground delegates to loadAvatar, and onPostExecute
 * delegates to deliverBitmap, which hands the request and bitmap to NotificationHelper. The
 * execute arguments are ignored.
 */
package kz.garravan;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import kz.garravan.domain.model.Request;
import kz.garravan.util.CircleTransform;
import kz.garravan.util.NotificationHelper;

class RequestAvatarLoader extends AsyncTask<String, Void, Bitmap> {
    private Request request;
    final GCMIntentService service;

    RequestAvatarLoader(GCMIntentService service, Request request) {
        this.service = service;
        this.request = request;
    }

    protected Bitmap loadAvatar(String... params) {
        Bitmap loadedImage = null;
        try {
            // The user's getPhoto3 path is appended directly to the base_uri string resource, and
            // Picasso's blocking get() must stay on this worker thread.
            String url = service.getApplicationContext().getString(R.string.base_uri) + (request.getUser().getPhoto3());
            Log.d(GCMIntentService.TAG, "load bitmap " + url);
            loadedImage = Picasso.with(service.getApplicationContext()).load(url)
                    .transform(new CircleTransform())
                    .resizeDimen(R.dimen.avatar_small_size, R.dimen.avatar_small_size)
                    .get();
        } catch (IOException ex) {
            // An IOException leaves the bitmap null, and the notification is still requested with
            // that null.
            Log.e(GCMIntentService.TAG, ex.getMessage());
        }
        return loadedImage;
    }

    protected void deliverBitmap(Bitmap result) {
        super.onPostExecute(result);
        NotificationHelper.showRequestNotification(service.getApplicationContext(), request, result);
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
