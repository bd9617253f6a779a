/*
 * Each of the five actions (open, join, leave, edit and remove) receives an event id and returns
 * at once, without touching the adapter it was built with.
 */
package kz.garravan.ui.adapter;

/**
 * Ignores every callback, so EventCursorAdapter can always call its listener.
 */
class DefaultEventActionListener implements EventActionListener {
    final EventCursorAdapter adapter;

    DefaultEventActionListener(EventCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onOpen(long eventId) {

    }

    @Override
    public void onJoin(long eventId) {

    }

    @Override
    public void onLeave(long eventId) {

    }

    @Override
    public void onEdit(long eventId) {

    }

    @Override
    public void onRemove(long eventId) {

    }
}
