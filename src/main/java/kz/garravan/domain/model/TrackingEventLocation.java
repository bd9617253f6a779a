/*
 * Carries one coordinate pair tagged with an event id, which Gson sends as event_id, while lat and
 * lng map by field name. The object is plain data, with a no-argument constructor for Gson and a
 * full constructor for callers.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

public class TrackingEventLocation {
	
	private double lat;
	private double lng;
	@SerializedName("event_id")
	private long eventId;
	
	public TrackingEventLocation() {}
	
	/**
	 * Arguments come in the order id, latitude, longitude, which differs from the field
	 * declaration order.
	 */
	public TrackingEventLocation(long eventId, double lat, double lng) {
		super();
		this.lat = lat;
		this.lng = lng;
		this.eventId = eventId;
	}
	
	public long getEventId() {
		return eventId;
	}
	
	public double getLat() {
		return lat;
	}
	
	public double getLng() {
		return lng;
	}
	
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
	
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	public void setLng(double lng) {
		this.lng = lng;
	}
	
	@Override
	public String toString() {
		return "TrackingRouteLocation{" +
				"eventId=" + eventId +
				", lat=" + lat +
				", lng=" + lng +
				'}';
	}
}
