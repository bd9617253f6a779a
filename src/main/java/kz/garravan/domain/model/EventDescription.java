package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that sets the description of an event, under the same key EventInsert uses.
 */
public class EventDescription {

	@SerializedName("event_id") private long eventId;
	@SerializedName("event_description") private String description;

	public EventDescription() {
	}

	public EventDescription(long eventId, String description) {
		this.eventId = eventId;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public long getEventId() {
		return eventId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
}
