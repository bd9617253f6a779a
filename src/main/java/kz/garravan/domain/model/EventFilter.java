/*
 * Holds an event filter made of a start date, an end date and category ids, with each field mapped
 * to a JSON key for Gson. The no-argument constructor leaves all three null. The Context
 * constructor loads the values saved through AppPreferences.
 */
package kz.garravan.domain.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kz.garravan.util.AppPreferences;

public class EventFilter {
	@SerializedName("start_date") private Date startDate;
	@SerializedName("end_date") private Date endDate;
	@SerializedName("categories") private long[] categories;
	
	public EventFilter() {
    }
	
	public EventFilter(Context context) {
		this.startDate = AppPreferences.getEventsFilterStartDate(context);
		this.endDate = AppPreferences.getEventsFilterEndDate(context);
		
		List<Long> categories = AppPreferences.getEventsFilterCategories(context);
		this.categories = new long[categories.size()];
		
		// Unboxes each stored Long into the primitive array in list order. An empty saved list
		// gives a zero-length array, and a null element would throw NullPointerException on
		// unboxing.
		for (int i = 0; i < categories.size(); i++) {
			long categoryID = categories.get(i);
			this.categories[i] = categoryID;
		}
	}

	public long[] getCategories() {
		return categories;
	}

	public Date getEndDate() {
		return endDate;
	}
	
	public Date getStartDate() {
		return startDate;
	}

	public void setCategories(long[] categories) {
		this.categories = categories;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@Override
	public String toString() {
		return "EventFilter{" +
				"startDate=" + startDate +
				", endDate=" + endDate +
				", categories=" + Arrays.toString(categories) +
				'}';
	}
}
