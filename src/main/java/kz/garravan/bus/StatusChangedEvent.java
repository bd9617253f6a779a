package kz.garravan.bus;

/**
 * A visitor of an event changed the state of the invite: eventId, the visitor's userId and the
 * new state code ("OK", "REJECT", "CANCEL").
 */
public class StatusChangedEvent {

    public final long eventId;
    public final long userId;
    public final String state;

    public StatusChangedEvent(long eventId, long userId, String state) {
        this.eventId = eventId;
        this.userId = userId;
        this.state = state;
    }

    @Override
    public String toString() {
        return "StatusChangedEvent{" +
                "eventId=" + eventId +
                ", userId=" + userId +
                ", state='" + state + '\'' +
                '}';
    }
}
