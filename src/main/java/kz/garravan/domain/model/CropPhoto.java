/*
 * Holds an avatar crop request that Gson turns into JSON and that Android components pass to each
 * other as a Parcelable. Values come from the full constructor, Gson or a Parcel, and with no
 * setters an instance does not change after it is built.
 */
package kz.garravan.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Avatar crop request: the photo and the crop rectangle, each edge as a percentage (0-100) of the
 * image width or height. The server answers with a CropPhotoResult.
 */
public class CropPhoto implements Parcelable {

    @SerializedName("photo_id")
    private long photoId;
    /**
     * Keeps its field name as the JSON key, as do the other edges. x1 and x2 are percentages of
     * width, so x1 = 25 on an 800 px wide image marks column 200.
     */
    private double x1;
    private double y1;
    private double x2;
    private double y2;

    /**
     * Gson can build instances through this constructor; until it fills the fields, the id is 0
     * and each edge 0.0.
     */
    public CropPhoto() {
    }

    public CropPhoto(long photoId, double x1, double y1, double x2, double y2) {
        this.photoId = photoId;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public CropPhoto(Parcel in) {
        this.photoId = in.readLong();
        this.x1 = in.readDouble();
        this.y1 = in.readDouble();
        this.x2 = in.readDouble();
        this.y2 = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getPhotoId() {
        return photoId;
    }

    public double getX1() {
        return x1;
    }

    public double getX2() {
        return x2;
    }

    public double getY1() {
        return y1;
    }

    public double getY2() {
        return y2;
    }

    @Override
    public String toString() {
        return "CropPhoto{photoId=" + photoId + ", x1=" + x1 + ", y1=" + y1 + ", x2=" + x2 + ", y2=" + y2 + '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the long id, then x1, y1, x2, y2 as doubles. CropPhoto(Parcel) reads in this
        // exact order, so a change here must be made there too.
        out.writeLong(photoId);
        out.writeDouble(x1);
        out.writeDouble(y1);
        out.writeDouble(x2);
        out.writeDouble(y2);
    }

    /**
     * Android finds this static field to rebuild parcelled instances through CropPhoto(Parcel).
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CropPhoto createFromParcel(Parcel in) {
            return new CropPhoto(in);
        }

        public CropPhoto[] newArray(int size) {
            return new CropPhoto[size];
        }
    };
}
