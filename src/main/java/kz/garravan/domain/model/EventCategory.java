/*
 * Holds one event category's id and name as Gson reads them. Event carries the same pair under the
 * same JSON keys, so a category parsed here matches an event's categoryId and categoryName.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

/**
 * Event category as parsed from category_id and category_name.
 */
public class EventCategory {

	@SerializedName("category_id") private long categoryId;
	@SerializedName("category_name") private String categoryName;

	public EventCategory() {
	}

	public long getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	@Override
	public String toString() {
		return "EventCategory{categoryId=" + categoryId + ", categoryName='" + categoryName + "'}";
	}
}
