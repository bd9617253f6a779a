/*
 * Holds the status triple that the server returns after a request changes state. toValues turns it
 * into the same three status columns that Request.toValues writes, so the status of an existing
 * request row can be updated in place.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RequestResponse {

	@SerializedName("status_date")
	private Date statusDate;
	@SerializedName("status_id")
	private int statusId;
	@SerializedName("status_name")
	private String statusName;

	public Date getStatusDate() {
		return statusDate;
	}

	public int getStatusId() {
		return statusId;
	}

	public String getStatusName() {
		return statusName;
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

	public ContentValues toValues() {
		ContentValues values = new ContentValues();

		values.put("status_id", statusId);
		values.put("status_name", statusName);
		// statusDate must be non-null here; unlike Request.toValues there is no check, so a reply
		// without status_date throws NullPointerException.
		values.put("status_date", statusDate.getTime());

		return values;
	}
}
