package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

/**
 * An event id, sent as a request body and read back from create and edit replies as event_id.
 */
public class EventID {

	@SerializedName("event_id") private long eventId;

	public EventID() {
	}

	public EventID(long eventId) {
		this.eventId = eventId;
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	@Override
	public String toString() {
		return "EventID{eventId=" + eventId + '}';
	}
}
