/*
 * Click handler that passes each view click to the tracking fragment it was built with, through
 * requestStartTracking.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final BaseTrackingFragment fragment;

    ActionClickListener(BaseTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.requestStartTracking();
    }
}
