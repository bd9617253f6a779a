/*
 * Callbacks for the actions on one event row, each given the event id.
 */
package kz.garravan.ui.adapter;

public interface EventActionListener {

    public void onOpen(long eventId);

    public void onJoin(long eventId);

    public void onLeave(long eventId);

    public void onEdit(long eventId);

    public void onRemove(long eventId);

}
