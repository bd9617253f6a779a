/*
 * Runnable that calls showEventDetail(true) on the edit activity, letting that call be posted to
 * run later.
 */
package kz.garravan.ui.activity;

class EventEditDelayedUpdate implements Runnable {
    final EventEditActivity activity;

    EventEditDelayedUpdate(EventEditActivity eventEditActivity) {
        activity = eventEditActivity;
    }

    @Override
    public void run() {
        activity.showEventDetail(true);
    }
}
