/*
 * Records on a BaseTrackingFragment whether the next camera change counts as the user's: a
 * cancelled camera animation sets mNextCameraChangeByUser true, a finished one sets it false.
 */
package kz.garravan.ui.fragment;

import com.google.android.gms.maps.GoogleMap;

class CameraAnimationCallback implements GoogleMap.CancelableCallback {
    final BaseTrackingFragment mapFragment;

    CameraAnimationCallback(BaseTrackingFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void onCancel() {
        mapFragment.mNextCameraChangeByUser = true;
    }

    @Override
    public void onFinish() {
        mapFragment.mNextCameraChangeByUser = false;
    }
}
