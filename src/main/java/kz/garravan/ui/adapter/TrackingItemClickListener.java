/*
 * Reports a click on a tracked user's row to the owner's listener, with the items index captured
 * at bind time. If no listener is set, the click is dropped.
 */
package kz.garravan.ui.adapter;

import android.view.View;

class TrackingItemClickListener implements View.OnClickListener {
    final TrackingAdapter owner;
    final int position;

    TrackingItemClickListener(TrackingAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onItemClick(v, position);
        }
    }
}
