/*
 * Sends a click on the POI header to the owner's TrackingActionListener. If no listener is set,
 * the click is dropped.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class PoiHeaderClickListener implements View.OnClickListener {
    final TrackingAdapter owner;

    PoiHeaderClickListener(TrackingAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onPoiClick(v);
        }
    }
}
