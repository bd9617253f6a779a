/*
 * Carries one coordinate pair tagged with a route id, which Gson sends as route_id, while lat and
 * lng map by field name. The object is plain data, with a no-argument constructor for Gson and a
 * full constructor for callers.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

public class TrackingRouteLocation {
	
	private double lat;
	private double lng;
	@SerializedName("route_id")
	private long routeId;
	
	public TrackingRouteLocation() {}
	
	/**
	 * Arguments come in the order id, latitude, longitude, which differs from the field
	 * declaration order.
	 */
	public TrackingRouteLocation(long routeId, double lat, double lng) {
		super();
		this.lat = lat;
		this.lng = lng;
		this.routeId = routeId;
	}
	
	public double getLat() {
		return lat;
	}
	
	public double getLng() {
		return lng;
	}
	
	public long getRouteId() {
		return routeId;
	}
	
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	public void setLng(double lng) {
		this.lng = lng;
	}
	
	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}
	
	@Override
	public String toString() {
		return "TrackingRouteLocation{" +
				"routeId=" + routeId +
				", lat=" + lat +
				", lng=" + lng +
				'}';
	}
}
