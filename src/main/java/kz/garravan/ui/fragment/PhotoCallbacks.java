/*
 * Receives the Uri of a photo that PhotoUploadTask saved to the file cache.
 */
package kz.garravan.ui.fragment;

import android.net.Uri;

public interface PhotoCallbacks {
    public abstract void onPhotoReady(Uri photoUri);
}
