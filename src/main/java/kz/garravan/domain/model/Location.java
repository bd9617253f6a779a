/*
 * Holds a region id and name that Gson reads from region_id and region_name and that pass between
 * components as a Parcelable. compareTo looks only at the name, so two regions with the same name
 * and different ids compare as equal.
 */
package kz.garravan.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A region, as listed by the regions endpoint and held in a profile. Regions sort by name.
 */
public class Location implements Parcelable, Comparable<Location> {

    @SerializedName("region_id")
    private long regionId;
    @SerializedName("region_name")
    private String regionName;

    public Location() {
    }

    public Location(long regionId, String regionName) {
        this.regionId = regionId;
        this.regionName = regionName;
    }

    /**
     * Reads the id and then the name, in the order writeToParcel writes them.
     */
    public Location(Parcel in) {
        this.regionId = in.readLong();
        this.regionName = in.readString();
    }

    /**
     * Orders by regionName only, case-sensitively; both names must be non-null.
     */
    @Override
    public int compareTo(Location o) {
        // String.compareTo compares UTF-16 code units, so all upper-case names sort before
        // lower-case ones: "B" comes before "a" because 'B' is 66 and 'a' is 97.
        return regionName.compareTo(o.getRegionName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    @Override
    public String toString() {
        return "Location{regionId=" + regionId + ", regionName='" + regionName + "'}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the long id and then the name; Location(Parcel) must read them in this order.
        out.writeLong(regionId);
        out.writeString(regionName);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
