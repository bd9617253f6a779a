/*
 * Describes a route search from point A to point B by coordinates and place names, with a sort
 * mode and sort direction, and flags iam and whom. The same fields move through three paths that
 * must stay in step with each other: Gson keys for the server, toContentValues paired with the
 * Cursor constructor for a database row, and writeToParcel paired with the Parcel constructor.
 * SearchAdvanced extends each of these paths by calling the parent first and appending its own
 * fields. The protected fields let the subclass copy them directly.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class SearchSimple implements Parcelable {
	
	protected int iam;
	protected int whom;
	
	/**
	 * Latitude goes under the "x" key and longitude under the "y" key; the database columns
	 * START_POINT_X/Y and END_POINT_X/Y follow the same pairing.
	 */
	@SerializedName("startpointx")
	protected double aLatitude;
	@SerializedName("startpointy")
	protected double aLongitude;
	@SerializedName("endpointx")
	protected double bLatitude;
	@SerializedName("endpointy")
	protected double bLongitude;
	
	@SerializedName("startpoint_name")
	protected String aPointName;
	@SerializedName("endpoint_name")
	protected String bPointName;
	
	/**
	 * Allowed values of sortMode; new instances start at SORT_MODE_DEFAULT.
	 */
	public static final String SORT_MODE_DEFAULT = "default";
	public static final String SORT_MODE_PRICE = "price";
	@SerializedName("sort_mode")
	protected String sortMode = SORT_MODE_DEFAULT;
	
	/**
	 * Allowed values of sortDirection; new instances start at SORT_DIRECTION_DIRECT.
	 */
	public static final String SORT_DIRECTION_DIRECT = "direct";
	public static final String SORT_DIRECTION_REVERSE = "reverse";
	@SerializedName("sort_direction")
	protected String sortDirection = SORT_DIRECTION_DIRECT;

	/**
	 * Parcel factory used when a SearchSimple is passed between Android components; it delegates
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SearchSimple createFromParcel(Parcel in) {
			return new SearchSimple(in);
		}
		
		public SearchSimple[] newArray(int size) {
			return new SearchSimple[size];
		}
	};
	
	public SearchSimple() {
		super();
	}
	
	/**
	 * The sort arguments replace the field defaults as given, so passing null leaves sortMode or
	 * sortDirection null rather than "default" or "direct".
	 */
	public SearchSimple(int iam, int whom, double aLatitude, double aLongitude, double bLatitude, double bLongitude, String aPointName, String bPointName, String sortMode, String sortDirection) {
		super();
		this.iam = iam;
		this.whom = whom;
		this.aLatitude = aLatitude;
		this.aLongitude = aLongitude;
		this.bLatitude = bLatitude;
		this.bLongitude = bLongitude;
		this.aPointName = aPointName;
		this.bPointName = bPointName;
		this.sortMode = sortMode;
		this.sortDirection = sortDirection;
	}
	
	/**
	 * Reads the columns written by toContentValues; the rowversion and mode columns are not read
	 * back. A point name that was skipped on save comes back null.
	 */
	public SearchSimple(Cursor cursor) {
		iam = cursor.getInt(cursor.getColumnIndex("iam"));
		whom = cursor.getInt(cursor.getColumnIndex("whom"));
		aPointName = cursor.getString(cursor.getColumnIndex("START_POINT_NAME"));
		aLatitude = cursor.getDouble(cursor.getColumnIndex("START_POINT_X"));
		aLongitude = cursor.getDouble(cursor.getColumnIndex("START_POINT_Y"));
		bPointName = cursor.getString(cursor.getColumnIndex("END_POINT_NAME"));
		bLatitude = cursor.getDouble(cursor.getColumnIndex("END_POINT_X"));
		bLongitude = cursor.getDouble(cursor.getColumnIndex("END_POINT_Y"));
		// A NULL sort column replaces the field default with null.
		sortMode = cursor.getString(cursor.getColumnIndex("SORT_MODE"));
		sortDirection = cursor.getString(cursor.getColumnIndex("SORT_DIRECTION"));
	}
	
	/**
	 * Parcel data is positional, so reads must follow the exact order of writeToParcel. Any field
	 * added to one method must be added to the other at the same position.
	 */
	public SearchSimple(Parcel in) {
		iam = in.readInt();
		whom = in.readInt();
		aLatitude = in.readDouble();
		aLongitude = in.readDouble();
		bLatitude = in.readDouble();
		bLongitude = in.readDouble();
		aPointName = in.readString();
		bPointName = in.readString();
		sortMode = in.readString();
		sortDirection = in.readString();
	}
	
	/**
	 * The object holds no file descriptors, so 0 is returned.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * @return the iam
	 */
	public int getIam() {
		return iam;
	}
	
	public String getSortDirection() {
		return sortDirection;
	}
	
	public String getSortMode() {
		return sortMode;
	}
	
	/**
	 * @return the whom
	 */
	public int getWhom() {
		return whom;
	}

	/**
	 * @return the aLatitude
	 */
	public double getaLatitude() {
		return aLatitude;
	}

	/**
	 * @return the aLongitude
	 */
	public double getaLongitude() {
		return aLongitude;
	}

	/**
	 * @return the aPointName
	 */
	public String getaPointName() {
		return aPointName;
	}

	/**
	 * @return the bLatitude
	 */
	public double getbLatitude() {
		return bLatitude;
	}

	/**
	 * @return the bLongitude
	 */
	public double getbLongitude() {
		return bLongitude;
	}

	/**
	 * @return the bPointName
	 */
	public String getbPointName() {
		return bPointName;
	}

	/**
	 * @param iam the iam to set
	 */
	public void setIam(int iam) {
		this.iam = iam;
	}
	
	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}
	
	public void setSortMode(String sortMode) {
		this.sortMode = sortMode;
	}

	/**
	 * @param whom the whom to set
	 */
	public void setWhom(int whom) {
		this.whom = whom;
	}

	/**
	 * @param aLatitude the aLatitude to set
	 */
	public void setaLatitude(double aLatitude) {
		this.aLatitude = aLatitude;
	}

	/**
	 * @param aLongitude the aLongitude to set
	 */
	public void setaLongitude(double aLongitude) {
		this.aLongitude = aLongitude;
	}

	/**
	 * @param aPointName the aPointName to set
	 */
	public void setaPointName(String aPointName) {
		this.aPointName = aPointName;
	}

	/**
	 * @param bLatitude the bLatitude to set
	 */
	public void setbLatitude(double bLatitude) {
		this.bLatitude = bLatitude;
	}

	/**
	 * @param bLongitude the bLongitude to set
	 */
	public void setbLongitude(double bLongitude) {
		this.bLongitude = bLongitude;
	}

	/**
	 * @param bPointName the bPointName to set
	 */
	public void setbPointName(String bPointName) {
		this.bPointName = bPointName;
	}
	
	/**
	 * SearchAdvanced calls this and then adds its own columns, overwriting "mode" with 1.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		
		// Stamped with the current time on every call, so each save of the row records when it was
		// last written.
		values.put("rowversion", System.currentTimeMillis());
		
		values.put("iam", iam);
		values.put("whom", whom);
		
		// Point names that are null or empty are left out instead of written as empty, so an
		// update keeps the stored name.
		if(!TextUtils.isEmpty(aPointName)) {
			values.put("START_POINT_NAME", aPointName);
		}
		
		// Coordinates are always written; if they were never set, they go out as 0.0.
		values.put("START_POINT_X", aLatitude);
		values.put("START_POINT_Y", aLongitude);
		
		if(!TextUtils.isEmpty(bPointName)) {
			values.put("END_POINT_NAME", bPointName);
		}
		
		values.put("END_POINT_X", bLatitude);
		values.put("END_POINT_Y", bLongitude);
		// 0 marks a simple search
		values.put("mode", 0);
		values.put("SORT_MODE", sortMode);
		values.put("SORT_DIRECTION", sortDirection);
		
		return values;
	}

	@Override
	public String toString() {
		return "SearchSimple{" +
				"iam=" + iam +
				", whom=" + whom +
				", aLatitude=" + aLatitude +
				", aLongitude=" + aLongitude +
				", bLatitude=" + bLatitude +
				", bLongitude=" + bLongitude +
				", aPointName='" + aPointName + '\'' +
				", bPointName='" + bPointName + '\'' +
				", sortMode='" + sortMode + '\'' +
				", sortDirection='" + sortDirection + '\'' +
				'}';
	}

	/**
	 * Written in the order the Parcel constructor reads them; SearchAdvanced appends its own
	 * fields after these.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(iam);
		out.writeInt(whom);
		out.writeDouble(aLatitude);
		out.writeDouble(aLongitude);
		out.writeDouble(bLatitude);
		out.writeDouble(bLongitude);
		out.writeString(aPointName);
		out.writeString(bPointName);
		out.writeString(sortMode);
		out.writeString(sortDirection);
	}
	
}
