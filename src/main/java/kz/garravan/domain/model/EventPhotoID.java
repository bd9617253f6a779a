/*
 * JSON body naming one photo of one event by event_id and photo_id. The no-argument constructor
 * leaves both ids at 0.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

public class EventPhotoID {

	@SerializedName("event_id") private long eventId;
	@SerializedName("photo_id") private long photoId;
	
	public EventPhotoID() {
	}

	public EventPhotoID(long eventId, long photoId) {
		this.eventId = eventId;
		this.photoId = photoId;
	}
	
	public long getEventId() {
		return eventId;
	}
	
	public long getPhotoId() {
		return photoId;
	}
	
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

}
