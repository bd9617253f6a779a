/*
 * Holds a user's presence as Gson reads it: the id, whether the user is online, and the last visit
 * time. toContentValues writes only the presence columns and leaves userId out, so the target row
 * must be chosen when the values are applied.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserState {

	@SerializedName("last_visit")
	private Date lastVisitDate;
	@SerializedName("user_id")
	private long userId;
	@SerializedName("is_online")
	private boolean online;

	public Date getLastVisitDate() {
		return lastVisitDate;
	}

	public long getUserId() {
		return userId;
	}

	public boolean isOnline() {
		return online;
	}

	public void setLastVisitDate(Date lastVisitDate) {
		this.lastVisitDate = lastVisitDate;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		
		// The boolean is stored as the integer 1 or 0.
		values.put("online", online ? 1 : 0);
		
		// With no last visit, the column is left out, so an update keeps the stored value.
		if(lastVisitDate != null) {
			values.put("last_visit_date", lastVisitDate.getTime());
		}
		
		return values;
	}
}
