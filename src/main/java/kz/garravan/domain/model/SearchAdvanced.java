/*
 * Extends a simple search with a schedule: a periodical flag, weekdays, a date and a time. The
 * extra fields travel through the same three paths as the parent: Gson keys, a database row via
 * toContentValues and the Cursor constructor, and a Parcel. Each path first handles the parent's
 * fields and then appends these four.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SearchAdvanced extends SearchSimple implements Parcelable {
	
	/**
	 * Serialized as is_period and stored in the "type" column; the value 1 enables storing
	 * weekdays.
	 */
	@SerializedName("is_period")
	private int periodical;
	@SerializedName("week_days")
	private String weekdays;
	private Date date;
	private String time;
	
	/**
	 * Needed so that a SearchAdvanced sent through a Parcel is rebuilt as this subclass rather
	 * than as SearchSimple.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SearchAdvanced createFromParcel(Parcel in) {
			return new SearchAdvanced(in);
		}
		
		public SearchAdvanced[] newArray(int size) {
			return new SearchAdvanced[size];
		}
	};
	
	public SearchAdvanced() {
		super();
	}
	
	public SearchAdvanced(int iam, int whom, double aLatitude,
			double aLongitude, double bLatitude, double bLongitude,
			String aPointName, String bPointName, String sortMode, String sortDirection, int periodical, String weekdays,
			Date date, String time) {
		super(iam, whom, aLatitude, aLongitude, bLatitude, bLongitude, aPointName, bPointName, sortMode, sortDirection);
		this.periodical = periodical;
		this.weekdays = weekdays;
		this.date = date;
		this.time = time;
	}
	
	/**
	 * Reads back the columns written by toContentValues; the column names are case-sensitive and
	 * must match exactly ("DATE", "TIME", "type").
	 */
	public SearchAdvanced(Cursor cursor) {
		super(cursor);
		
		weekdays = cursor.getString(cursor.getColumnIndex("weekdays"));
		// The 0L stored for a null date is read back as new Date(0), not null, so a search saved
		// without a date returns with an epoch Date.
		date = new Date(cursor.getLong(cursor.getColumnIndex("DATE")));
		time = cursor.getString(cursor.getColumnIndex("TIME"));
		periodical = cursor.getInt(cursor.getColumnIndex("type"));
	}
	
	/**
	 * Field order must mirror writeToParcel: the parent's ten values first, then periodical,
	 * weekdays, date and time.
	 */
	public SearchAdvanced(Parcel in) {
		super(in);
		
		periodical = in.readInt();
		weekdays = in.readString();
		date = (Date) in.readSerializable();
		time = in.readString();
	}
	
	/**
	 * Copies the route points of a simple search; sort settings keep their defaults.
	 */
	public SearchAdvanced(SearchSimple search) {
		super();
		
		// The fields are protected, so they are copied directly; periodical, weekdays, date and
		// time stay at 0 and null.
		iam = search.iam;
		whom = search.whom;
		aPointName = search.aPointName;
		bPointName = search.bPointName;
		aLatitude = search.aLatitude;
		aLongitude = search.aLongitude;
		bLatitude = search.bLatitude;
		bLongitude = search.bLongitude;
	}
	
	public Date getDate() {
		return date;
	}
	
	public int getPeriodical() {
		return periodical;
	}
	
	public String getTime() {
		return time;
	}
	
	public String getWeekdays() {
		return weekdays;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public void setPeriodical(int periodical) {
		this.periodical = periodical;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public void setWeekdays(String weekdays) {
		this.weekdays = weekdays;
	}
	
	@Override
	public ContentValues toContentValues() {
		ContentValues values = super.toContentValues();
		
		values.put("type", periodical);
		// 1 marks an advanced search
		values.put("mode", 1);
		
		// For any other value of periodical, no weekdays column is put, so an update keeps
		// whatever weekdays the row already had.
		if(periodical == 1) {
			values.put("weekdays", weekdays);
		}
		
		// Keeps DATE non-null: a missing date becomes 0L. For example, a date 5000 ms after the
		// epoch is stored as 5000.
		values.put("DATE", date != null ? date.getTime() : 0L);
		
		// A null or empty time is written as "", so the TIME column is never null.
		if(!TextUtils.isEmpty(time)) {
			values.put("TIME", time);
		} else {
			values.put("TIME", "");
		}
		
		return values;
	}
	
	@Override
	public String toString() {
		return "SearchAdvanced [iam=" + iam + ", whom=" + whom
				+ ", aLatitude=" + aLatitude + ", aLongitude=" + aLongitude
				+ ", bLatitude=" + bLatitude + ", bLongitude=" + bLongitude
				+ ", aPointName=" + aPointName + ", bPointName=" + bPointName
				+ ", periodical=" + periodical + ", weekdays=" + weekdays
				+ ", date=" + date + ", time=" + time + "]";
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The parent writes first, so the Parcel constructor can call super(in) and then read
		// these four values in the same order.
		super.writeToParcel(out, flags);
		
		out.writeInt(periodical);
		out.writeString(weekdays);
		out.writeSerializable(date);
		out.writeString(time);
	}
}
