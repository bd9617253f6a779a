/*
 * Describes one user's attendance at an event, with profile fields and a state string, and moves
 * it between Gson JSON, an Android Parcel and local database rows. The STATE_ constants name the
 * state strings, and EventInvite counts the visitors whose state matches STATE_OK ignoring case.
 * The Cursor constructor and toContentValues share the visitor_ column names. The row also carries
 * an event id that the caller passes in.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventVisitor implements Parcelable {
	public static final String STATE_OK = "OK";
	public static final String STATE_REJECT = "REJECT";
	public static final String STATE_SEND = "SEND";
	public static final String STATE_CANCEL = "CANCEL";
	public static final String STATE_OWNER = "OWNER";
	
	@SerializedName("user_id") private long userId;
	/**
	 * name, surname and gender have no SerializedName, so Gson maps each of them to a JSON key
	 * equal to the field name.
	 */
	private String name;
	private String surname;
	@SerializedName("photo_1") private String photo1;
	@SerializedName("photo_2") private String photo2;
	@SerializedName("photo_3") private String photo3;
	private int gender;
	@SerializedName("status_code") private String state;

	public EventVisitor() {
	}
	
	/**
	 * Reads the eight fields in the same order writeToParcel writes them, so any reordering on one
	 * side shifts every later value.
	 */
	public EventVisitor(Parcel parcel) {
		userId = parcel.readLong();
		name = parcel.readString();
		surname = parcel.readString();
		photo1 = parcel.readString();
		photo2 = parcel.readString();
		photo3 = parcel.readString();
		gender = parcel.readInt();
		state = parcel.readString();
	}
	
	/**
	 * Reads the visitor_ columns that toContentValues writes. visitor_event_id is not read back,
	 * because the visitor holds no event id.
	 */
	public EventVisitor(Cursor cursor) {
		userId = cursor.getLong(cursor.getColumnIndex("visitor_user_id"));
		name = cursor.getString(cursor.getColumnIndex("visitor_user_name"));
		surname = cursor.getString(cursor.getColumnIndex("visitor_user_surname"));
		gender = cursor.getInt(cursor.getColumnIndex("visitor_user_gender"));
		
		photo1 = cursor.getString(cursor.getColumnIndex("visitor_user_photo_1"));
		photo2 = cursor.getString(cursor.getColumnIndex("visitor_user_photo_2"));
		photo3 = cursor.getString(cursor.getColumnIndex("visitor_user_photo_3"));
		
		state = cursor.getString(cursor.getColumnIndex("visitor_state"));
	}
	
    public static final Parcelable.Creator CREATOR = new EventVisitorCreator();
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getGender() {
		return gender;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPhoto1() {
		return photo1;
	}
	
	public String getPhoto2() {
		return photo2;
	}
	
	public String getPhoto3() {
		return photo3;
	}

	public String getState() {
		return state;
	}
	
	public String getSurname() {
		return surname;
	}
	
	public long getUserId() {
		return userId;
	}
	
	public void setGender(int gender) {
		this.gender = gender;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}
	
	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}
	
	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}
	
	public void setState(String state) {
		this.state = state;
	}
	
	public void setSurname(String surname) {
		this.surname = surname;
	}
	
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	/**
	 * The event id comes from the caller because the visitor has no event field. Every other
	 * column maps one to one onto a field.
	 */
	public ContentValues toContentValues(long eventId) {
		ContentValues cv = new ContentValues();
		cv.put("visitor_event_id", eventId);
		cv.put("visitor_user_id", userId);
		cv.put("visitor_state", state);
		cv.put("visitor_user_name", name);
		cv.put("visitor_user_surname", surname);
		cv.put("visitor_user_gender", gender);
		cv.put("visitor_user_photo_1", photo1);
		cv.put("visitor_user_photo_2", photo2);
		cv.put("visitor_user_photo_3", photo3);
		return cv;
	}
	
	/**
	 * String fields are quoted, so a null prints as 'null' and an empty string as ''.
	 */
	@Override
	public String toString() {
		return "EventVisitor{" +
				"userId=" + userId +
				", name='" + name + '\'' +
				", surname='" + surname + '\'' +
				", photo1='" + photo1 + '\'' +
				", photo2='" + photo2 + '\'' +
				", photo3='" + photo3 + '\'' +
				", gender=" + gender +
				", state='" + state + '\'' +
				'}';
	}
	
	/**
	 * flags is ignored. The write order here is the contract that the Parcel constructor reads
	 * back.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(this.userId);
		parcel.writeString(this.name);
		parcel.writeString(this.surname);
		parcel.writeString(this.photo1);
		parcel.writeString(this.photo2);
		parcel.writeString(this.photo3);
		parcel.writeInt(this.gender);
		parcel.writeString(this.state);
	}
}
