/*
 * Hides the bottom sheet of the BaseTrackingFragment it was created with, on any click.
 */
package kz.garravan.ui.fragment;

import android.view.View;

class ParentClickListener implements View.OnClickListener {

    final BaseTrackingFragment parent;

    ParentClickListener(BaseTrackingFragment parent) {

        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.hideBottomSheet();
    }
}
