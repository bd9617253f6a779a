/*
 * Maps one event to three forms over the same fields: Gson JSON for the server, a Cursor row and
 * ContentValues for the local events table, and a Parcel for passing between Android components.
 * The table columns differ from the JSON keys for the date (event_datetime), the state
 * (event_state) and the coordinates (point_x, point_y). Photos and visitors travel whole in the
 * JSON and the Parcel, but the events row keeps only the three sizes of the main photo.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Date;

/**
 * An event with its place, time, photos and visitors. JSON keys follow EventInsert; state is the
 * current user's relation to the event (OWNER, IN or OUT), sent as status_code like the other
 * event models. Photos and visitors are stored in their own tables, not in the events row.
 */
public class Event implements Parcelable {

	@SerializedName("event_id") private long eventId;
	@SerializedName("event_title") private String title;
	@SerializedName("event_description") private String description;
	/**
	 * Held as a Date here and stored in the table as epoch milliseconds. The Parcel carries it as
	 * a Serializable.
	 */
	@SerializedName("datetime") private Date datetime;
	@SerializedName("author_name") private String author;
	@SerializedName("author_photo") private String avatar;
	/**
	 * Stored as the integer 1 or 0 in is_common, and as a single byte in the parcel.
	 */
	@SerializedName("is_common") private boolean common;
	@SerializedName("category_id") private long categoryId;
	@SerializedName("category_name") private String categoryName;
	/**
	 * The events table keeps this value in the event_state column.
	 */
	@SerializedName("status_code") private String state;
	@SerializedName("pointx") private double pointx;
	@SerializedName("pointy") private double pointy;
	@SerializedName("point_name") private String pointName;
	@SerializedName("point_mark") private String pointMark;
	@SerializedName("time_reminding_id") private long timeRemindingId;
	@SerializedName("time_navigation_id") private long timeNavigationId;
	/**
	 * Stays null when the JSON has no photos key. toContentValues checks for null, and the parcel
	 * carries a null array through.
	 */
	@SerializedName("photos") private EventPhoto[] photos;
	/**
	 * Not written by toContentValues, so it is lost when an event is saved to and read back from
	 * the events table.
	 */
	@SerializedName("visitors") private EventVisitor[] visitors;

	public Event() {
	}

	/**
	 * Reads an events row. Photos and visitors are not restored from the row. A stored datetime of
	 * 0 comes back as null.
	 */
	public Event(Cursor cursor) {
		// Columns are found by name, so their order in the query does not matter. Every column
		// named here must be in the cursor's projection, and the cursor must already be on a row.
		this.eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
		this.title = cursor.getString(cursor.getColumnIndex("event_title"));
		this.description = cursor.getString(cursor.getColumnIndex("event_description"));

		long dateMillis = cursor.getLong(cursor.getColumnIndex("event_datetime"));
		// The reverse trip has one edge: new Date(0) is stored as 0 and reads back as null.
		this.datetime = dateMillis == 0 ? null : new Date(dateMillis);

		this.author = cursor.getString(cursor.getColumnIndex("author_name"));
		this.avatar = cursor.getString(cursor.getColumnIndex("author_photo"));
		// Only a stored 1 counts as true; 0 or any other value, such as 2, reads as false.
		this.common = cursor.getInt(cursor.getColumnIndex("is_common")) == 1;
		this.categoryId = cursor.getLong(cursor.getColumnIndex("category_id"));
		this.categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
		this.state = cursor.getString(cursor.getColumnIndex("event_state"));
		this.pointx = cursor.getDouble(cursor.getColumnIndex("point_x"));
		this.pointy = cursor.getDouble(cursor.getColumnIndex("point_y"));
		this.pointName = cursor.getString(cursor.getColumnIndex("point_name"));
		this.pointMark = cursor.getString(cursor.getColumnIndex("point_mark"));
		this.timeRemindingId = cursor.getLong(cursor.getColumnIndex("time_reminding_id"));
		this.timeNavigationId = cursor.getLong(cursor.getColumnIndex("time_navigation_id"));
	}

	/**
	 * Reads fields in the same order writeToParcel writes them. Photos keep their local path, so
	 * photos picked on the device survive the trip to the service.
	 */
	public Event(Parcel parcel) {
		this.eventId = parcel.readLong();
		this.title = parcel.readString();
		this.description = parcel.readString();
		// Paired with writeSerializable, so a null datetime written into the parcel reads back as
		// null.
		this.datetime = (Date) parcel.readSerializable();
		this.author = parcel.readString();
		this.avatar = parcel.readString();
		// Reads the byte that writeToParcel wrote as 1 for true and 0 for false.
		this.common = parcel.readByte() == 1;
		this.categoryId = parcel.readLong();
		this.categoryName = parcel.readString();
		this.state = parcel.readString();
		this.pointx = parcel.readDouble();
		this.pointy = parcel.readDouble();
		this.pointName = parcel.readString();
		this.pointMark = parcel.readString();
		this.timeRemindingId = parcel.readLong();
		this.timeNavigationId = parcel.readLong();
		// createTypedArray gives null when writeTypedArray wrote a null array, so null photos or
		// visitors survive the trip. Each element is built through its class's CREATOR.
		this.photos = (EventPhoto[]) parcel.createTypedArray(EventPhoto.CREATOR);
		this.visitors = (EventVisitor[]) parcel.createTypedArray(EventVisitor.CREATOR);
	}

	/**
	 * Android finds this static field to rebuild parcelled events through Event(Parcel).
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAuthor() {
		return author;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public Date getDatetime() {
		return datetime;
	}

	public String getDescription() {
		return description;
	}

	public long getEventId() {
		return eventId;
	}

	/**
	 * Returns the array field itself, not a copy, so changing its elements changes this event.
	 */
	public EventPhoto[] getPhotos() {
		return photos;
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

	public String getState() {
		return state;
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

	public EventVisitor[] getVisitors() {
		return visitors;
	}

	public boolean isCommon() {
		return common;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCommon(boolean common) {
		this.common = common;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	/**
	 * Keeps the caller's array rather than a copy; later changes the caller makes to it show up
	 * here.
	 */
	public void setPhotos(EventPhoto[] photos) {
		this.photos = photos;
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

	public void setState(String state) {
		this.state = state;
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

	public void setVisitors(EventVisitor[] visitors) {
		this.visitors = visitors;
	}

	/**
	 * Values for an events row. datetime must be set; it is stored as epoch milliseconds. The first
	 * photo flagged main fills photo_1..photo_3; without one those columns are left out.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("event_id", eventId);
		cv.put("event_title", title);
		cv.put("event_description", description);
		cv.put("event_datetime", datetime.getTime());
		cv.put("author_name", author);
		cv.put("author_photo", avatar);
		// Writes 1 or 0, the values the Cursor constructor tests with == 1.
		cv.put("is_common", common ? 1 : 0);
		cv.put("category_id", categoryId);
		cv.put("category_name", categoryName);
		cv.put("event_state", state);
		cv.put("point_x", pointx);
		cv.put("point_y", pointy);
		cv.put("point_name", pointName);
		cv.put("point_mark", pointMark);
		cv.put("time_reminding_id", timeRemindingId);
		cv.put("time_navigation_id", timeNavigationId);

		// For photos [A not main, B main, C main], only B's content1..content3 go to
		// photo_1..photo_3. With no main photo, or null photos, those keys are left out of the
		// values.
		if (photos != null) {
			for (EventPhoto photo : photos) {
				if (photo.isMain()) {
					cv.put("photo_1", photo.getContent1());
					cv.put("photo_2", photo.getContent2());
					cv.put("photo_3", photo.getContent3());
					// Stops at the first main photo, so any later photo flagged main is ignored.
					break;
				}
			}
		}

		return cv;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null photos or visitors array, so this works on a
		// bare instance.
		return "Event{" +
				"eventId=" + eventId +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", datetime=" + datetime +
				", author='" + author + '\'' +
				", avatar='" + avatar + '\'' +
				", common=" + common +
				", categoryId=" + categoryId +
				", categoryName='" + categoryName + '\'' +
				", state='" + state + '\'' +
				", pointx=" + pointx +
				", pointy=" + pointy +
				", pointName='" + pointName + '\'' +
				", pointMark='" + pointMark + '\'' +
				", timeRemindingId=" + timeRemindingId +
				", timeNavigationId=" + timeNavigationId +
				", photos=" + Arrays.toString(photos) +
				", visitors=" + Arrays.toString(visitors) +
				'}';
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Field order here must match Event(Parcel) exactly: long, two strings, Serializable date,
		// two strings, byte, long, two strings, two doubles, two strings, two longs, then the
		// photos and visitors arrays.
		parcel.writeLong(eventId);
		parcel.writeString(title);
		parcel.writeString(description);
		parcel.writeSerializable(datetime);
		parcel.writeString(author);
		parcel.writeString(avatar);
		parcel.writeByte((byte) (common ? 1 : 0));
		parcel.writeLong(categoryId);
		parcel.writeString(categoryName);
		parcel.writeString(state);
		parcel.writeDouble(pointx);
		parcel.writeDouble(pointy);
		parcel.writeString(pointName);
		parcel.writeString(pointMark);
		parcel.writeLong(timeRemindingId);
		parcel.writeLong(timeNavigationId);
		// Passes flags on to each photo's and visitor's own writeToParcel.
		parcel.writeTypedArray(photos, flags);
		parcel.writeTypedArray(visitors, flags);
	}
}
