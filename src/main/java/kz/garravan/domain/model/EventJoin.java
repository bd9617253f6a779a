/*
 * JSON body that pairs an event id with a status_code state. STATE_IN and STATE_OUT are the two
 * state strings defined here, but the setter accepts any string.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

public class EventJoin {
	public static final String STATE_IN = "IN";
	public static final String STATE_OUT = "OUT";
	
	@SerializedName("event_id") private long eventId;
	@SerializedName("status_code") private String state;

	public EventJoin() {
	}
	
	public EventJoin(long eventId, String state) {
		this.eventId = eventId;
		this.state = state;
	}
	
	public long getEventId() {
		return eventId;
	}

	
	public String getState() {
		return state;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}


	public void setState(String state) {
		this.state = state;
	}
	
}
