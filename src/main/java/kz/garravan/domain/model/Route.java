/*
 * Keeps one route in three forms: Gson fills it from server JSON, the Cursor constructor and
 * toValues map it to a routes row, and writeToParcel with the Parcel constructor pass it between
 * Android components. The boxed flags may be null after JSON parsing; isDriver, isOwner,
 * isPeriodical, isTwoway and the inline checks on active, deletable and member turn null into
 * false wherever a flag is stored or parceled, so a row or Parcel always holds 1 or 0. The owner
 * flag exists in JSON and in the Parcel but has no column in the table.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A route from point A to point B, either on given dates or periodically on given weekdays. As in
 * SearchSimple, the x values hold latitude and the y values longitude. Only the fields marked
 * with Expose are sent when a route is inserted or updated; the rest come from the server.
 * The flags are boxed so the Boolean adapter of the route clients reads them from 1/0 as well as
 * true/false; a missing flag reads as false, except active, which a new route starts with.
 */
public class Route implements Parcelable {

    /**
     * Not exposed, so it is not among the fields sent when a route is inserted or updated; it
     * stays 0 when the JSON has no route_id key.
     */
    @SerializedName("route_id")
    private long routeId;
    /**
     * The route's owner; in the table it lives in route_owner_id, not a user_id column.
     */
    @SerializedName("user_id")
    private long userId;
    @Expose
    @SerializedName("is_driver")
    private Boolean driver;
    /**
     * Has no column, so a route read from a cursor keeps owner null and isOwner reports false.
     */
    @SerializedName("is_owner")
    private Boolean owner;
    @Expose
    @SerializedName("is_periodical")
    private Boolean periodical;
    /**
     * Gson builds the object through the no-arg constructor, so this initializer still applies
     * when the JSON has no is_active key.
     */
    @SerializedName("is_active")
    private Boolean active = true;
    @Expose
    @SerializedName("startpointx")
    private double startpointx;
    @Expose
    @SerializedName("startpointy")
    private double startpointy;
    @Expose
    @SerializedName("startpoint_name")
    private String startpointName;
    @Expose
    @SerializedName("startpoint_mark")
    private String startpointMark;
    @Expose
    @SerializedName("endpointx")
    private double endpointx;
    @Expose
    @SerializedName("endpointy")
    private double endpointy;
    @Expose
    @SerializedName("endpoint_name")
    private String endpointName;
    @Expose
    @SerializedName("endpoint_mark")
    private String endpointMark;
    /**
     * Used for a dated route; stored in the table as epoch milliseconds and in a Parcel as a
     * Serializable.
     */
    @Expose
    @SerializedName("start_date_time")
    private Date startDateTime;
    @Expose
    @SerializedName("end_date_time")
    private Date endDateTime;
    /**
     * Kept as the raw string from JSON and passed unchanged to the weekdays column; this class
     * does not parse it.
     */
    @Expose
    @SerializedName("week_days")
    private String weekDays;
    @Expose
    @SerializedName("is_two_way")
    private Boolean twoway;
    /**
     * Times are kept as strings, unlike the Date fields, and are stored and parceled as text.
     */
    @Expose
    @SerializedName("start_time")
    private String startTime;
    @Expose
    @SerializedName("end_time")
    private String endTime;
    /**
     * The JSON key and the column are both "price"; only the field has another name.
     */
    @Expose
    @SerializedName("price")
    private double reward;
    @Expose
    @SerializedName("note")
    private String note;
    /**
     * Sent only by the server; a null value is stored and parceled as 0.
     */
    @SerializedName("is_deletable")
    private Boolean deletable;
    @SerializedName("is_member")
    private Boolean member;
    /**
     * A primitive, so a missing JSON key gives 0 and the column never receives NULL.
     */
    @SerializedName("member_request_id")
    private long memberRequestId;

    public Route() {
    }

    /**
     * Reads a routes row; the owner is taken from route_owner_id. is_owner is not a routes column,
     * so owner stays unset. Dates stored as 0 or null come back as null.
     */
    public Route(Cursor cursor) {
        // Column names use the start_point_x style while JSON uses startpointx; the projection has
        // to include each column read here.
        this.routeId = cursor.getLong(cursor.getColumnIndex("route_id"));
        this.userId = cursor.getLong(cursor.getColumnIndex("route_owner_id"));
        // Each flag is compared with 1, so NULL or any other stored value reads as false; after
        // this constructor owner is the only flag still null.
        this.driver = cursor.getInt(cursor.getColumnIndex("is_driver")) == 1;
        this.periodical = cursor.getInt(cursor.getColumnIndex("is_periodical")) == 1;
        this.active = cursor.getInt(cursor.getColumnIndex("is_active")) == 1;
        this.startpointx = cursor.getDouble(cursor.getColumnIndex("start_point_x"));
        this.startpointy = cursor.getDouble(cursor.getColumnIndex("start_point_y"));
        this.startpointName = cursor.getString(cursor.getColumnIndex("start_point_name"));
        this.startpointMark = cursor.getString(cursor.getColumnIndex("start_point_mark"));
        this.endpointx = cursor.getDouble(cursor.getColumnIndex("end_point_x"));
        this.endpointy = cursor.getDouble(cursor.getColumnIndex("end_point_y"));
        this.endpointName = cursor.getString(cursor.getColumnIndex("end_point_name"));
        this.endpointMark = cursor.getString(cursor.getColumnIndex("end_point_mark"));

        // A stored 1000 reads as new Date(1000); 0 marks no date and becomes null.
        long startMillis = cursor.getLong(cursor.getColumnIndex("start_date_time"));
        this.startDateTime = startMillis == 0 ? null : new Date(startMillis);
        long endMillis = cursor.getLong(cursor.getColumnIndex("end_date_time"));
        this.endDateTime = endMillis == 0 ? null : new Date(endMillis);

        this.weekDays = cursor.getString(cursor.getColumnIndex("weekdays"));
        this.twoway = cursor.getInt(cursor.getColumnIndex("is_two_way")) == 1;
        this.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
        this.endTime = cursor.getString(cursor.getColumnIndex("end_time"));
        this.reward = cursor.getDouble(cursor.getColumnIndex("price"));
        this.note = cursor.getString(cursor.getColumnIndex("note"));
        this.deletable = cursor.getInt(cursor.getColumnIndex("is_deletable")) == 1;
        this.member = cursor.getInt(cursor.getColumnIndex("is_member")) == 1;
        this.memberRequestId = cursor.getLong(cursor.getColumnIndex("member_request_id"));
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Flags come back as true or false,
     * never null.
     */
    public Route(Parcel in) {
        // Order and types must match writeToParcel; one value out of place shifts every value
        // after it.
        this.routeId = in.readLong();
        this.userId = in.readLong();
        this.driver = in.readByte() == 1;
        // writeToParcel sent a null owner as 0, so an unknown owner flag arrives as false.
        this.owner = in.readByte() == 1;
        this.periodical = in.readByte() == 1;
        this.active = in.readByte() == 1;
        this.startpointx = in.readDouble();
        this.startpointy = in.readDouble();
        this.startpointName = in.readString();
        this.startpointMark = in.readString();
        this.endpointx = in.readDouble();
        this.endpointy = in.readDouble();
        this.endpointName = in.readString();
        this.endpointMark = in.readString();
        // readSerializable gives null back for a date that was written as null.
        this.startDateTime = (Date) in.readSerializable();
        this.endDateTime = (Date) in.readSerializable();
        this.weekDays = in.readString();
        this.twoway = in.readByte() == 1;
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.reward = in.readDouble();
        this.note = in.readString();
        this.deletable = in.readByte() == 1;
        this.member = in.readByte() == 1;
        this.memberRequestId = in.readLong();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEndpointMark() {
        return endpointMark;
    }

    public String getEndpointName() {
        return endpointName;
    }

    public double getEndpointx() {
        return endpointx;
    }

    public double getEndpointy() {
        return endpointy;
    }

    public String getNote() {
        return note;
    }

    public double getReward() {
        return reward;
    }

    public long getRouteId() {
        return routeId;
    }

    public long getMemberRequestId() {
        return memberRequestId;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStartpointMark() {
        return startpointMark;
    }

    public String getStartpointName() {
        return startpointName;
    }

    public double getStartpointx() {
        return startpointx;
    }

    public double getStartpointy() {
        return startpointy;
    }

    public long getUserId() {
        return userId;
    }

    public String getWeekDays() {
        return weekDays;
    }

    public boolean isDriver() {
        // Checks for null before unboxing, since unboxing a null Boolean throws
        // NullPointerException.
        return driver == null ? false : driver;
    }

    public boolean isOwner() {
        return owner == null ? false : owner;
    }

    public boolean isPeriodical() {
        return periodical == null ? false : periodical;
    }

    public boolean isTwoway() {
        return twoway == null ? false : twoway;
    }

    /**
     * The setters take primitives, so after any of them the boxed field is no longer null.
     */
    public void setDriver(boolean driver) {
        this.driver = driver;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEndpointMark(String endpointMark) {
        this.endpointMark = endpointMark;
    }

    public void setEndpointName(String endpointName) {
        this.endpointName = endpointName;
    }

    public void setEndpointx(double endpointx) {
        this.endpointx = endpointx;
    }

    public void setEndpointy(double endpointy) {
        this.endpointy = endpointy;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setPeriodical(boolean periodical) {
        this.periodical = periodical;
    }

    public void setReward(double reward) {
        this.reward = reward;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartpointMark(String startpointMark) {
        this.startpointMark = startpointMark;
    }

    public void setStartpointName(String startpointName) {
        this.startpointName = startpointName;
    }

    public void setStartpointx(double startpointx) {
        this.startpointx = startpointx;
    }

    public void setStartpointy(double startpointy) {
        this.startpointy = startpointy;
    }

    public void setTwoway(boolean twoway) {
        this.twoway = twoway;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    /**
     * Values for a routes row. The owner goes to route_owner_id; both it and member_request_id are
     * NOT NULL columns and are always written. Flags are stored as 1 or 0 and dates in
     * milliseconds, left out when null.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("route_id", routeId);
        // Flags go through the null-safe getters or explicit null checks, so a flag missing from
        // JSON is stored as 0.
        values.put("is_driver", isDriver() ? 1 : 0);
        values.put("is_periodical", isPeriodical() ? 1 : 0);
        // active has no getter, so it is checked inline; a null active is stored as 0 even though
        // new routes start as true.
        values.put("is_active", active != null && active ? 1 : 0);
        values.put("start_point_x", startpointx);
        values.put("start_point_y", startpointy);
        values.put("start_point_name", startpointName);
        values.put("start_point_mark", startpointMark);
        values.put("end_point_x", endpointx);
        values.put("end_point_y", endpointy);
        values.put("end_point_name", endpointName);
        values.put("end_point_mark", endpointMark);
        if (startDateTime != null) {
            values.put("start_date_time", startDateTime.getTime());
        }
        if (endDateTime != null) {
            values.put("end_date_time", endDateTime.getTime());
        }
        values.put("weekdays", weekDays);
        values.put("is_two_way", isTwoway() ? 1 : 0);
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        values.put("price", reward);
        values.put("note", note);
        values.put("route_owner_id", userId);
        values.put("is_deletable", deletable != null && deletable ? 1 : 0);
        values.put("is_member", member != null && member ? 1 : 0);
        values.put("member_request_id", memberRequestId);
        return values;
    }

    @Override
    public String toString() {
        // Boxed flags are printed as they are, so an unset flag shows "null" here while toValues
        // would store 0.
        return "Route{routeId=" + routeId + ", userId=" + userId + ", driver=" + driver + ", owner=" + owner + ", periodical=" + periodical + ", active=" + active
                + ", startpointx=" + startpointx + ", startpointy=" + startpointy + ", startpointName='" + startpointName + "', startpointMark='" + startpointMark
                + "', endpointx=" + endpointx + ", endpointy=" + endpointy + ", endpointName='" + endpointName + "', endpointMark='" + endpointMark
                + "', startDateTime=" + startDateTime + ", endDateTime=" + endDateTime + ", weekDays='" + weekDays + "', twoway=" + twoway + ", startTime='" + startTime
                + "', endTime='" + endTime + "', reward=" + reward + ", note='" + note + "', deletable=" + deletable + ", member=" + member + ", memberRequestId="
                + memberRequestId + '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the format Route(Parcel) reads; a new field has to go at the same position
        // in both.
        out.writeLong(routeId);
        out.writeLong(userId);
        out.writeByte((byte) (isDriver() ? 1 : 0));
        out.writeByte((byte) (isOwner() ? 1 : 0));
        out.writeByte((byte) (isPeriodical() ? 1 : 0));
        // Same inline null check as in toValues, so a null active is parceled as 0.
        out.writeByte((byte) (active != null && active ? 1 : 0));
        out.writeDouble(startpointx);
        out.writeDouble(startpointy);
        out.writeString(startpointName);
        out.writeString(startpointMark);
        out.writeDouble(endpointx);
        out.writeDouble(endpointy);
        out.writeString(endpointName);
        out.writeString(endpointMark);
        // writeSerializable accepts null, and the Parcel constructor reads it back as null.
        out.writeSerializable(startDateTime);
        out.writeSerializable(endDateTime);
        out.writeString(weekDays);
        out.writeByte((byte) (isTwoway() ? 1 : 0));
        out.writeString(startTime);
        out.writeString(endTime);
        out.writeDouble(reward);
        out.writeString(note);
        out.writeByte((byte) (deletable != null && deletable ? 1 : 0));
        out.writeByte((byte) (member != null && member ? 1 : 0));
        out.writeLong(memberRequestId);
    }

    /**
     * Android looks up this static field by name to rebuild a Route from a Parcel; newArray
     * supplies typed arrays for array reads.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}
