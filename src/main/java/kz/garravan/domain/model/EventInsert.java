/*
 * Flat request body for creating an event. The Event constructor copies the creation fields one by
 * one, and Gson writes each field under its SerializedName key. The setters let a caller build the
 * same body without an Event.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EventInsert {
	@SerializedName("event_title")
	private String title;
	@SerializedName("event_description")
	private String description;
	@SerializedName("category_id")
	private long categoryId;
	@SerializedName("pointx")
	private double pointx;
	@SerializedName("pointy")
	private double pointy;
	@SerializedName("point_name")
	private String pointName;
	@SerializedName("point_mark")
	private String pointMark;
	/**
	 * Gson formats this Date with whatever date format its builder is given, and by default it
	 * omits the key when the value is null.
	 */
	@SerializedName("datetime")
	private Date datetime;
	@SerializedName("is_public")
	private boolean published;
	/**
	 * This is a primitive long, so an id that was never set is sent as 0 rather than left out.
	 */
	@SerializedName("time_reminding_id")
	private long timeRemindingId;
	@SerializedName("time_navigation_id")
	private long timeNavigationId;

	/**
	 * Leaves every field at its Java default (null strings and date, zero ids and coordinates,
	 * false for published) until the setters fill it in.
	 */
	public EventInsert() {
    }
	
	/**
	 * Copies the event fields used for creation; published is the event's common (public) flag.
	 */
	public EventInsert(Event event) {
		// The source event must not be null, because the first getter call would throw
		// NullPointerException.
		this.title = event.getTitle();
		this.description = event.getDescription();
		this.categoryId = event.getCategoryId();
		this.pointx = event.getPointx();
		this.pointy = event.getPointy();
		this.pointName = event.getPointName();
		this.pointMark = event.getPointMark();
		this.datetime = event.getDatetime();
		this.published = event.isCommon();
		this.timeRemindingId = event.getTimeRemindingId();
		this.timeNavigationId = event.getTimeNavigationId();
	}
	
	public long getCategoryId() {
		return categoryId;
	}
	
	public Date getDatetime() {
		return datetime;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getPointMark() {
		return pointMark;
	}
	
	public String getPointName() {
		return pointName;
	}
	
	public double getPointx() {
		return pointx;
	}
	
	public double getPointy() {
		return pointy;
	}
	
	public long getTimeNavigationId() {
		return timeNavigationId;
	}
	
	public long getTimeRemindingId() {
		return timeRemindingId;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isPublished() {
		return published;
	}
	
	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}
	
	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setPointMark(String pointMark) {
		this.pointMark = pointMark;
	}
	
	public void setPointName(String pointName) {
		this.pointName = pointName;
	}
	
	public void setPointx(double pointx) {
		this.pointx = pointx;
	}
	
	public void setPointy(double pointy) {
		this.pointy = pointy;
	}
	
	public void setPublished(boolean published) {
		this.published = published;
	}
	
	public void setTimeNavigationId(long timeNavigationId) {
		this.timeNavigationId = timeNavigationId;
	}
	
	public void setTimeRemindingId(long timeRemindingId) {
		this.timeRemindingId = timeRemindingId;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
