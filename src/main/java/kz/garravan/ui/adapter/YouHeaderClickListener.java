/*
 * Sends a click on the own-photo header to the owner's listener as onYouClick. If no listener is
 * set, the click is dropped.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class YouHeaderClickListener implements View.OnClickListener {
    final TrackingAdapter owner;

    YouHeaderClickListener(TrackingAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onYouClick(v);
        }
    }
}
