package kz.garravan.ui.activity;

import android.view.View;

/**
 * Forwards the click to the activity's nextPage and ignores the clicked view.
 */
class EventEditPrimaryClickListener implements View.OnClickListener {
    final EventEditActivity activity;

    EventEditPrimaryClickListener(EventEditActivity eventEditActivity) {
        activity = eventEditActivity;
    }

    @Override
    public void onClick(View view) {
        activity.nextPage();
    }
}
