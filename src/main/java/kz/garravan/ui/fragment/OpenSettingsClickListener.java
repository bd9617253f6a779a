/*
 * Each click stops tracking through TrackingController, passing the tracking fragment's activity.
 * It opens no screen.
 */
package kz.garravan.ui.fragment;

import android.view.View;

import kz.garravan.util.TrackingController;

class OpenSettingsClickListener implements View.OnClickListener {
    final BaseTrackingFragment fragment;

    OpenSettingsClickListener(BaseTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TrackingController.stopTracking(fragment.getActivity());
    }
}
