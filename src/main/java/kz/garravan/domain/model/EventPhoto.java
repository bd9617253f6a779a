/*
 * Describes one photo of an event and carries it between Gson JSON, an Android Parcel and local
 * database rows. The server fields (id, name, main flag and three content strings) pass through
 * all three forms. localPath and deleted travel only in a Parcel, and both take part in equals.
 * The database row carries no event link of its own, so toContentValues takes the event id from
 * the caller.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventPhoto implements Parcelable {

	@SerializedName("photo_id") private long photoId;
	@SerializedName("photo_name") private String photoName;
	@SerializedName("is_main") private boolean main;
	@SerializedName("content_1") private String content1;
	@SerializedName("content_2") private String content2;
	@SerializedName("content_3") private String content3;
	
	@Expose(deserialize = false, serialize = false) private String localPath;
	
	@Expose(deserialize = false, serialize = false) private boolean deleted;
	
	public EventPhoto() {
	}
	
	public EventPhoto(Cursor cursor) {
		this.photoId = cursor.getLong(cursor.getColumnIndex("photo_id"));
		this.photoName = cursor.getString(cursor.getColumnIndex("photo_name"));
		// Booleans are stored as integers: 1 reads as true, and any other value, including 0,
		// reads as false.
		this.main = cursor.getInt(cursor.getColumnIndex("photo_is_main")) == 1;
		this.content1 = cursor.getString(cursor.getColumnIndex("photo_content_1"));
		this.content2 = cursor.getString(cursor.getColumnIndex("photo_content_2"));
		this.content3 = cursor.getString(cursor.getColumnIndex("photo_content_3"));
	}
	
	/**
	 * Field order must match writeToParcel exactly. The two booleans are read as single bytes,
	 * where 1 means true.
	 */
	public EventPhoto(Parcel parcel) {
		photoId = parcel.readLong();
		photoName = parcel.readString();
		main = parcel.readByte() == 1;
		content1 = parcel.readString();
		content2 = parcel.readString();
		content3 = parcel.readString();
		localPath = parcel.readString();
		deleted = parcel.readByte() == 1;
	}
	
    public static final Parcelable.Creator CREATOR = new EventPhotoCreator();
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Two photos are equal only when all eight fields match, with strings compared null-safely
		// through TextUtils.equals. Any argument that is not an EventPhoto falls back to Object
		// identity.
		if (o instanceof EventPhoto) {
			EventPhoto photo = (EventPhoto) o;
			return this.photoId == photo.getPhotoId() && TextUtils.equals(this.photoName, photo.getPhotoName()) &&
					this.main == photo.isMain() && TextUtils.equals(this.content1, photo.getContent1()) &&
					TextUtils.equals(this.content2, photo.getContent2()) && TextUtils.equals(this.content3, photo.getContent3()) &&
					TextUtils.equals(this.localPath, photo.getLocalPath()) && this.deleted == photo.isDeleted();
		}
		
		return super.equals(o);
	}
	
	public String getContent1() {
		return content1;
	}
	
	public String getContent2() {
		return content2;
	}
	
	public String getContent3() {
		return content3;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	
	public long getPhotoId() {
		return photoId;
	}

	public String getPhotoName() {
		return photoName;
	}
	
	public boolean isDeleted() {
		return deleted;
	}
	
	public boolean isMain() {
		return main;
	}
	
	public void setContent1(String content1) {
		this.content1 = content1;
	}
	
	public void setContent2(String content2) {
		this.content2 = content2;
	}
	
	public void setContent3(String content3) {
		this.content3 = content3;
	}
	
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	public void setMain(boolean main) {
		this.main = main;
	}
	
	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
	
	/**
	 * Writes the columns the Cursor constructor reads, plus photo_event_id supplied by the caller.
	 * main is written as 1 or 0.
	 */
	public ContentValues toContentValues(long eventId) {
		ContentValues cv = new ContentValues();
		cv.put("photo_event_id", eventId);
		cv.put("photo_id", photoId);
		cv.put("photo_name", photoName);
		cv.put("photo_is_main", main ? 1 : 0);
		cv.put("photo_content_1", content1);
		cv.put("photo_content_2", content2);
		cv.put("photo_content_3", content3);
		return cv;
	}
	
	/**
	 * Leaves out localPath and deleted, even though equals compares them.
	 */
	@Override
	public String toString() {
		return "Photo [photoId=" + photoId + ", photoName=" + photoName
				+ ", main=" + main + ", content1=" + content1 + ", content2="
				+ content2 + ", content3=" + content3 + "]";
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(photoId);
		parcel.writeString(photoName);
		parcel.writeByte((byte) (main ? 1 : 0));
		parcel.writeString(content1);
		parcel.writeString(content2);
		parcel.writeString(content3);
		parcel.writeString(localPath);
		parcel.writeByte((byte) (deleted ? 1 : 0));
	}
}
