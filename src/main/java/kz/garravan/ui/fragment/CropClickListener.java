/*
 * Turns the crop rectangle chosen in PhotoCropFragment's crop view into percentages of the loaded
 * bitmap's width and height. It packs them with the photo id into a CropPhoto, shows a waiting
 * dialog and starts SyncRestService with the fragment's sync receiver.
 */
package kz.garravan.ui.fragment;

import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import kz.garravan.R;
import kz.garravan.domain.model.CropPhoto;
import kz.garravan.service.SyncRestService;

class CropClickListener implements View.OnClickListener {

    final PhotoCropFragment fragment;

    CropClickListener(PhotoCropFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        //x1,y1,x2,y2 in %
        RectF rectF = fragment.cropView.getActualCropRect();
        Log.d(PhotoCropFragment.TAG, "cropped size " + rectF);
        Log.d(PhotoCropFragment.TAG, "image size h=" + fragment.imageHeight + " w=" + fragment.imageWidth);
        Log.d(PhotoCropFragment.TAG, "x1=" + rectF.left + "*100/" + fragment.imageWidth);
        // Each edge is scaled by 100 over the bitmap size recorded in loadPhoto, so a left edge of
        // 200 on an 800-pixel-wide image gives x1 = 25.0.
        double x1 = 100 * rectF.left / fragment.imageWidth;
        double y1 = 100 * rectF.top / fragment.imageHeight;
        Log.d(PhotoCropFragment.TAG, "y1=" + rectF.top + "*100/" + fragment.imageHeight);
        double x2 = 100 * rectF.right / fragment.imageWidth;
        double y2 = 100 * rectF.bottom / fragment.imageHeight;
        Log.d(PhotoCropFragment.TAG, "cropped size % " + x1 + "," + y1 + "," + x2 + "," + y2);
        CropPhoto cropPhoto = new CropPhoto(fragment.photoId, x1 ,y1,x2,y2);
        fragment.showProgressDialog(R.string.waiting);
        // The action string must match the one PhotoCropFragment's sync handlers compare against,
        // since only they hide the waiting dialog.
        fragment.getActivity().startService(
                SyncRestService.uploadAvatarIntent(fragment.getActivity(), fragment.syncReceiver,
                        "action_crop_image", cropPhoto));
    }
}
