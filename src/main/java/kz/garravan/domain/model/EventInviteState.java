/*
 * JSON body with an invite id, an event id and a status_code state, using the same keys as
 * EventInvite but without the nested event. The no-argument constructor leaves both ids at 0 and
 * the state null.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

public class EventInviteState {
	@SerializedName("invite_id") private long inviteId;
	@SerializedName("event_id") private long eventId;
	@SerializedName("status_code") private String state;
	
	public EventInviteState() {
	}
	
	public EventInviteState(long inviteId, long eventId, String state) {
		this.inviteId = inviteId;
		this.eventId = eventId;
		this.state = state;
	}

	public long getEventId() {
		return eventId;
	}
	
	public long getInviteId() {
		return inviteId;
	}

	public String getState() {
		return state;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setInviteId(long inviteId) {
		this.inviteId = inviteId;
	}

	public void setState(String state) {
		this.state = state;
	}
	
}
