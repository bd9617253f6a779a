/*
 * JSON body that sends invites for one event to several friends, whose ids go out as the
 * friends_id array. The array is stored by reference, so later changes by the caller show up in
 * this object.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

public class EventSendInvite {
	@SerializedName("event_id") private long eventId;
	@SerializedName("friends_id") private long[] friendsId;
	
	public EventSendInvite() {
	}

	public EventSendInvite(long eventId, long[] friendsId) {
		this.eventId = eventId;
		this.friendsId = friendsId;
	}
	
	public long getEventId() {
		return eventId;
	}
	
	public long[] getFriendsId() {
		return friendsId;
	}
	
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
	
	public void setFriendsId(long[] friendsId) {
		this.friendsId = friendsId;
	}

}
