/*
 * Represents an invitation to an event: its id, the event id, a state string and the embedded
 * Event. It moves between three forms: Gson JSON, an Android Parcel and a local database row. The
 * Cursor constructor and toContentValues share the invite_ column names, so a row written by one
 * can be read by the other. In the JSON form the full Event is nested under the event key.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EventInvite implements Parcelable {
	public static final String STATE_OK = "OK";
	public static final String STATE_REJECT = "REJECT";
	public static final String STATE_SEND = "SEND";
	
	@SerializedName("invite_id") private long inviteId;
	@SerializedName("event_id") private long eventId;
	@SerializedName("status_code") private String state;
	@SerializedName("event") private Event event;
	
	public EventInvite() {
	}
	
	public EventInvite(Parcel parcel) {
		this.inviteId = parcel.readLong();
		this.eventId = parcel.readLong();
		this.state = parcel.readString();
		// Reads the fields in exactly the order writeToParcel writes them, so changing one side
		// without the other misaligns every later value. The Event class loader is passed so the
		// nested Parcelable can be rebuilt.
		this.event = parcel.readParcelable(Event.class.getClassLoader());
	}
	
	public EventInvite(Cursor cursor) {
		this.inviteId = cursor.getLong(cursor.getColumnIndex("invite_id"));
		this.eventId = cursor.getLong(cursor.getColumnIndex("invite_event_id"));
		this.state = cursor.getString(cursor.getColumnIndex("invite_state"));
		// Rebuilds only a partial Event from the flattened invite_ columns. No visitors or photos
		// are read here, and the event id is taken from the invite row.
		this.event = new Event();

		event.setEventId(this.eventId);
		event.setTitle(cursor.getString(cursor.getColumnIndex("invite_event_title")));
		event.setDescription(cursor.getString(cursor.getColumnIndex("invite_event_description")));
		
		long dateMillis = cursor.getLong(cursor.getColumnIndex("invite_event_datetime"));
		// 0 is the value toContentValues writes for a missing date, so it maps back to null. Any
		// other value is read as epoch milliseconds, so 1500000000000 becomes that instant.
		event.setDatetime(dateMillis==0 ? null : new Date(dateMillis));
		
		event.setAuthor(cursor.getString(cursor.getColumnIndex("invite_author_name")));
		event.setAvatar(cursor.getString(cursor.getColumnIndex("invite_author_photo")));
		event.setCommon(cursor.getInt(cursor.getColumnIndex("invite_is_common")) == 1);
		event.setCategoryId(cursor.getLong(cursor.getColumnIndex("invite_category_id")));
		event.setCategoryName(cursor.getString(cursor.getColumnIndex("invite_category_name")));
		// The event's state comes from the same invite_state column as the invite's own state.
		event.setState(cursor.getString(cursor.getColumnIndex("invite_state")));
		
		event.setPointName(cursor.getString(cursor.getColumnIndex("invite_point_name")));
		event.setPointMark(cursor.getString(cursor.getColumnIndex("invite_point_mark")));
		event.setPointx(cursor.getDouble(cursor.getColumnIndex("invite_point_x")));
		event.setPointy(cursor.getDouble(cursor.getColumnIndex("invite_point_y")));
	}
	
    public static final Parcelable.Creator CREATOR = new EventInviteCreator();
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public Event getEvent() {
		return event;
	}

	public long getEventId() {
		return eventId;
	}
	
	public long getInviteId() {
		return inviteId;
	}

	public String getState() {
		return state;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
	
	public void setInviteId(long inviteId) {
		this.inviteId = inviteId;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	/**
	 * Flattens the invite and its event into one row for the local table. event must be non-null,
	 * because every event getter here is called without a check.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("invite_id", inviteId);
		cv.put("invite_event_id", eventId);
		cv.put("invite_state", state);
		
		// Event
		cv.put("invite_event_title", event.getTitle());
		cv.put("invite_event_description", event.getDescription());
		cv.put("invite_author_name", event.getAuthor());
		cv.put("invite_author_photo", event.getAvatar());
		cv.put("invite_event_datetime", event.getDatetime() == null ? 0L : event.getDatetime().getTime());
		cv.put("invite_is_common", event.isCommon() ? 1 : 0);
		cv.put("invite_category_id", event.getCategoryId());
		cv.put("invite_category_name", event.getCategoryName());
		
		cv.put("invite_point_name", event.getPointName());
		cv.put("invite_point_mark", event.getPointMark());
		cv.put("invite_point_x", event.getPointx());
		cv.put("invite_point_y", event.getPointy());
		
		// visitors_count is written only when the event has a visitor list. It counts the visitors
		// whose state equals STATE_OK ignoring case, so states OK, SEND and ok give 2. Every
		// visitor must have a non-null state.
		if (event.getVisitors() != null) {
			int visitorsCount = 0;
			
			for (EventVisitor visitor : event.getVisitors()) {
				if (visitor.getState().equalsIgnoreCase(EventVisitor.STATE_OK)) {
					visitorsCount++;	
				}
			}
			
			cv.put("visitors_count", visitorsCount);
		}
		
		EventPhoto mainPhoto = null;
		
		// Takes the first photo flagged as main and stores its content1 under photo. If there is
		// no photo list, or no main photo, the key is left out of the row.
		if (getEvent().getPhotos() != null) {
			for (EventPhoto eventPhoto : getEvent().getPhotos()) {
				if (eventPhoto.isMain()) {
					mainPhoto = eventPhoto;
					break;
				}
			}
			
			if (mainPhoto != null) {
				cv.put("photo", mainPhoto.getContent1());	
			}	
		}
		
		return cv;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(this.inviteId);
		parcel.writeLong(this.eventId);
		parcel.writeString(this.state);
		parcel.writeParcelable(event, 0);
	}
}
