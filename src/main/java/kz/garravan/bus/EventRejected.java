/*
 * Bus event carrying a rejected event's id, which only toString exposes.
 */
package kz.garravan.bus;

public class EventRejected {

    private long eventId;

    public EventRejected(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public String toString() {
        return "EventRejected{" +
                "eventId=" + eventId +
                '}';
    }
}
