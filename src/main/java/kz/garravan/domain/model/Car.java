/*
 * Car data that Gson fills from JSON and that is passed between components as a Parcelable. Gson
 * reads model_id, model_name and place_cnt through SerializedName and the other keys by field
 * name. writeToParcel and the Parcel constructor must handle the fields in the same order, because
 * the parcel holds only values, not keys.
 */
package kz.garravan.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The car of a profile. Its values are stored in the profile's auto_* columns.
 */
public class Car implements Parcelable {

    private String number;
    @SerializedName("model_id")
    private Long modelId;
    @SerializedName("model_name")
    private String modelName;
    /**
     * A key missing from the JSON leaves year at 0, since Gson keeps the field's default.
     */
    private int year;
    /**
     * Number of seats; 0 means not given.
     */
    @SerializedName("place_cnt")
    private int placeCnt;

    public Car() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. A model id of -1 marks a null one.
     */
    public Car(Parcel in) {
        this.number = in.readString();
        long id = in.readLong();
        // Because -1 stands for null, a real model id of -1 also reads back as null.
        this.modelId = id == -1 ? null : Long.valueOf(id);
        this.modelName = in.readString();
        this.year = in.readInt();
        this.placeCnt = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getNumber() {
        return number;
    }

    public int getPlaceCnt() {
        return placeCnt;
    }

    public int getYear() {
        return year;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPlaceCnt(int placeCnt) {
        this.placeCnt = placeCnt;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return "Car{number='" + number + "', modelId=" + modelId + ", modelName='" + modelName + "', year=" + year + ", placeCnt=" + placeCnt + '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(number);
        // writeLong takes a primitive, so modelId is unboxed only after the null check.
        out.writeLong(modelId == null ? -1 : modelId);
        out.writeString(modelName);
        out.writeInt(year);
        out.writeInt(placeCnt);
    }

    /**
     * Android rebuilds a Car through this static CREATOR field. createFromParcel hands the parcel
     * to the Parcel constructor, and newArray returns an array of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Car createFromParcel(Parcel in) {
            return new Car(in);
        }

        public Car[] newArray(int size) {
            return new Car[size];
        }
    };
}
