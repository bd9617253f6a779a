package kz.garravan.ui.activity;

import android.view.View;

/**
 * Same as the primary listener: any click just calls nextPage.
 */
class EventEditSecondaryClickListener implements View.OnClickListener {
    final EventEditActivity activity;

    EventEditSecondaryClickListener(EventEditActivity eventEditActivity) {
        activity = eventEditActivity;
    }

    @Override
    public void onClick(View view) {
        activity.nextPage();
    }
}
