/*
 * Saves the bitmap shown in PhotoDetailFragment as a PNG in the file cache under "photo" and
 * passes the file's Uri to the fragment's PhotoCallbacks. onPreExecute shows a progress dialog,
 * doInBackground compresses and writes the image, and onPostExecute hides the dialog and delivers
 * the Uri.
 */
package kz.garravan.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;

import kz.garravan.R;
import kz.garravan.util.FileCache;

class PhotoUploadTask extends AsyncTask<Void, Object, Uri> {

    final PhotoDetailFragment fragment;

    PhotoUploadTask(PhotoDetailFragment fragment) {
        this.fragment = fragment;
    }

    protected Uri savePhotoFile(Void... params) {
        Uri uri = null;
        try {
            FileCache fileCache = new FileCache(fragment.getActivity());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The cast assumes the loaded drawable is a BitmapDrawable; any other drawable, or
            // none, throws and is caught below, giving a null Uri.
            BitmapDrawable bd = (BitmapDrawable) fragment.photoView.getDrawable();
            Bitmap bm = bd.getBitmap();
            // PNG is lossless, so the quality value 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] data = baos.toByteArray();
            fileCache.writeBytes(data, "photo");
            File photoFile = fileCache.getFile("photo");
            if (photoFile.exists()) {
                uri = Uri.fromFile(photoFile);
            } else
                throw new Exception("Could not create file!");
        } catch (Exception ex) {
            uri = null;
            ex.printStackTrace();
        }
        return uri;
    }

    protected void deliverUri(Uri uri) {
        // The progress dialog is hidden even when saving failed; only a non-null Uri reaches the
        // callback.
        fragment.hideProgressDialog();
        if (fragment.callbacks != null && uri != null)
            fragment.callbacks.onPhotoReady(uri);
    }


    @Override
    protected Uri doInBackground(Void... params) {
        return savePhotoFile(params);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        deliverUri(uri);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showProgressDialog(R.string.message_photo_upload);
    }
}
