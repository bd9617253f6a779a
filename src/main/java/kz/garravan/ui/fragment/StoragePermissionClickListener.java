/*
 * Action of the storage rationale snackbar in PhotosFragment. It asks for write access to external
 * storage with the gallery or camera request code, so onRequestPermissionsResult reopens the
 * matching picker.
 */
package kz.garravan.ui.fragment;

import android.Manifest;
import android.view.View;

class StoragePermissionClickListener implements View.OnClickListener {

    final PhotosFragment fragment;
    final int requestCode;

    StoragePermissionClickListener(PhotosFragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
}
