/*
 * Holds one request between two users' routes as Gson reads it from JSON, with nested Route and
 * Profile objects and a numeric status. Two converters flatten it into ContentValues for local
 * tables. toValues keeps only the ids of the nested user and routes. toProfileValues copies the
 * attached user's profile and car into profile columns. The status constants and the request type
 * strings give names to the raw statusId and requestType values.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Request {

	/**
	 * Named values for statusId, running from 1 to 5.
	 */
	public static final int REQUEST_STATUS_CANCELED = 3;
	public static final int REQUEST_STATUS_OK = 2;
	public static final int REQUEST_STATUS_REJECTED = 4;
	public static final int REQUEST_STATUS_SENDED = 1;
	public static final int REQUEST_STATUS_TERMINATED = 5;
	/**
	 * The two accepted values of requestType.
	 */
	public static final String REQUEST_TYPE_RECIPIENT = "recipient";
	public static final String REQUEST_TYPE_SENDER = "sender";

	/**
	 * Boxed so that a JSON reply without is_driver leaves it null rather than false; isDriver
	 * collapses that null to false.
	 */
	@SerializedName("is_driver")
	private Boolean driver;
	private String note;
	@SerializedName("recipient_route")
	private Route recipientRoute;
	@SerializedName("request_id")
	private long requestId;
	@SerializedName("request_type")
	private String requestType;
	@SerializedName("sender_route")
	private Route senderRoute;
	@SerializedName("status_date")
	private Date statusDate;
	@SerializedName("status_id")
	private int statusId;
	@SerializedName("status_name")
	private String statusName;
	private Profile user;

	public String getNote() {
		return note;
	}

	public Route getRecipientRoute() {
		return recipientRoute;
	}

	public long getRequestId() {
		return requestId;
	}

	public String getRequestType() {
		return requestType;
	}

	public Route getSenderRoute() {
		return senderRoute;
	}

	public Date getStatusDate() {
		return statusDate;
	}

	public int getStatusId() {
		return statusId;
	}

	public String getStatusName() {
		return statusName;
	}

	public Profile getUser() {
		return user;
	}

	public boolean isDriver() {
		return driver == null ? false : driver;
	}

	public void setDriver(boolean driver) {
		this.driver = driver;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setRecipientRoute(Route recipientRoute) {
		this.recipientRoute = recipientRoute;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public void setSenderRoute(Route senderRoute) {
		this.senderRoute = senderRoute;
	}

	public void setStatusDate(Date statusDate) {
		this.statusDate = statusDate;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setUser(Profile user) {
		this.user = user;
	}

	/**
	 * Requires user to be set: a null user throws NullPointerException at the first user.getCar()
	 * call.
	 */
	public ContentValues toProfileValues() {
		ContentValues values = new ContentValues();
		
		Long carModelId = null;
		String carModelName = null;
		Integer carYear = null;
		
		// The car columns get null values when the profile has no car, rather than being left out
		// of the map, so the columns are explicitly nulled.
		if(user.getCar() != null) {
			carModelId = user.getCar().getModelId();
			carModelName = user.getCar().getModelName();
			carYear = user.getCar().getYear();
		}
		
		values.put("user_id", user.getUserId());
		values.put("name", user.getName());
		values.put("surname", user.getSurname());
		values.put("gender", user.getGender());
		values.put("photo_1", user.getPhoto1());
		values.put("photo_2", user.getPhoto2());
		values.put("photo_3", user.getPhoto3());
		values.put("auto_model_id", carModelId);
		values.put("auto_model_name", carModelName);
		values.put("auto_year", carYear);
		// Booleans are stored as integers 1/0, matching how toValues writes its own is_driver
		// column.
		values.put("is_driver", user.isDriver() ? 1 : 0);
		values.put("is_passenger", user.isPassanger() ? 1 : 0);
		values.put("rating", user.getRating());
		values.put("rating_position", user.getRatingPosition());

		return values;
	}
	
	/**
	 * Unlike toProfileValues, this tolerates a null user, null routes and a null status date.
	 * Those columns are then simply absent from the map, so an update leaves them unchanged
	 * instead of nulling them.
	 */
	public ContentValues toValues() {
		ContentValues values = new ContentValues();

		values.put("request_id", requestId);
		values.put("request_type", requestType);
		
		if(user != null) {
			values.put("user_id", user.getUserId());
		}
		
		// Uses isDriver() rather than the field, so a missing flag is stored as 0.
		values.put("is_driver", isDriver() ? 1 : 0);
		
		// Only the route ids are kept; the rest of each Route object is not written here.
		if(recipientRoute != null) {
			values.put("recipient_route_id", recipientRoute.getRouteId());
		}
		
		if(senderRoute != null) {
			values.put("sender_route_id", senderRoute.getRouteId());
		}
		
		values.put("status_id", statusId);
		values.put("status_name", statusName);
		
		// The Date is stored as milliseconds since the epoch via getTime().
		if(statusDate != null) {
			values.put("status_date", statusDate.getTime());
		}
		
		values.put("note", note);
		
		return values;
	}
}
