package kz.garravan.domain.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kz.garravan.provider.DicOptionsContract;
import kz.garravan.provider.OptionsContract;

/**
 * A profile option. The same shape is stored in two tables: dic_options holds the catalog, and
 * options holds the options chosen by each user.
 */
public class Option implements Parcelable {

    @SerializedName("option_id")
    private long optionId;
    private String name;
    private String code;

    public Option() {
    }

    /**
     * Reads a row of either options or dic_options; both have option_id, name and code.
     */
    public Option(Cursor cursor) {
        this.optionId = cursor.getLong(cursor.getColumnIndex("option_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.code = cursor.getString(cursor.getColumnIndex("code"));
    }

    public Option(Parcel in) {
        this.optionId = in.readLong();
        this.name = in.readString();
        this.code = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public long getOptionId() {
        return optionId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptionId(long optionId) {
        this.optionId = optionId;
    }

    /**
     * Inserts this option into the dic_options catalog.
     */
    public ContentProviderOperation toOperation() {
        ContentValues values = new ContentValues();
        values.put("option_id", optionId);
        values.put("name", name);
        values.put("code", code);
        return ContentProviderOperation.newInsert(DicOptionsContract.CONTENT_URI).withValues(values).build();
    }

    /**
     * Inserts this option as one chosen by the given user.
     */
    public ContentProviderOperation toOperation(long userId) {
        return ContentProviderOperation.newInsert(OptionsContract.CONTENT_URI).withValues(toValues(userId)).build();
    }

    /**
     * Values for an options row of the given user.
     */
    public ContentValues toValues(long userId) {
        ContentValues values = new ContentValues();
        values.put("option_id", optionId);
        values.put("user_id", userId);
        values.put("name", name);
        values.put("code", code);
        return values;
    }

    @Override
    public String toString() {
        return "Option{optionId=" + optionId + ", name='" + name + "', code='" + code + "'}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(optionId);
        out.writeString(name);
        out.writeString(code);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
