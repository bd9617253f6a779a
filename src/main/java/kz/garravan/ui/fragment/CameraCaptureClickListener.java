/*
 * Handles a choice in the camera upload dialog. It closes the dialog and, if some activity can
 * take pictures, creates an image file through FileCache and stores its Uri on the fragment as
 * cameraImageUri. It then starts the camera with that file as output. The request code, 107 for
 * the first item and 108 for any other, tells PhotosFragment.onActivityResult which upload type to
 * send.
 */
package kz.garravan.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import kz.garravan.util.FileCache;
import kz.garravan.util.ImageFileHelper;

class CameraCaptureClickListener implements DialogInterface.OnClickListener {

    final PhotosFragment fragment;

    CameraCaptureClickListener(PhotosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles image capture, the tap only closes the dialog.
        if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = new FileCache(fragment.getActivity()).createImageFile();
                // Stored on the fragment before launching, because onActivityResult reads it back
                // to find the captured file.
                fragment.cameraImageUri = ImageFileHelper.getUriFromFile(photoFile);
            } catch (IOException ex) {
                Log.e(PhotosFragment.LOG_TAG, "onOptionsItemSelected", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera writes into this file, so onActivityResult does not rely on the
                // returned intent for the image.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                fragment.startActivityForResult(takePictureIntent, which == 0 ? 107 : 108);
            }
        }
    }
}
