/*
 * Model that carries one user profile in three forms: Gson fills it from server JSON through the
 * SerializedName keys, the Cursor constructor and toValues map it to and from a profiles row, and
 * writeToParcel with the Parcel constructor pass it between Android components. Besides JSON, only
 * the Parcel form keeps the options array, because the row neither reads nor writes it.
 * toOperation wraps toValues in a provider insert, and the caller's isCurrent argument is the only
 * value in it that no field supplies.
 */
package kz.garravan.domain.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Date;

import kz.garravan.provider.ProfilesContract;

/**
 * A user profile as read from the server, stored in the profiles table and passed between screens
 * through Parcelable. The car and region are nested objects in JSON and flat auto_* and region_*
 * columns in the table; options are stored separately in the options table.
 */
public class Profile implements Parcelable {

    /**
     * Key of the profile in JSON and in the profiles row; SearchResult also writes it into
     * search_results rows to point at this profile.
     */
    @SerializedName("user_id")
    private long userId;
    private String name;
    private String surname;
    private String email;
    /**
     * Kept as the raw integer from the server; this class gives its values no meaning.
     */
    private int gender;
    @SerializedName("photo_1")
    private String photo1;
    @SerializedName("photo_2")
    private String photo2;
    @SerializedName("photo_3")
    private String photo3;
    /**
     * The JSON key and the column are both "phone"; only the field has another name.
     */
    @SerializedName("phone")
    private String phonenum;
    /**
     * Stored in the table as epoch milliseconds and in a Parcel as a Serializable, so a null birth
     * date survives the Parcel but only leaves out the column in the table.
     */
    @SerializedName("birth_date")
    private Date birthdate;
    /**
     * Nested in JSON but flattened to region_id and region_name in the table.
     */
    private Location location;
    /**
     * Nested in JSON but flattened to the auto_* columns in the table.
     */
    private Car car;
    /**
     * Read from JSON as a boolean; in the table 1 means true and any other stored value reads back
     * as false.
     */
    @SerializedName("is_driver")
    private boolean driver;
    @SerializedName("is_passenger")
    private boolean passanger;
    /**
     * A primitive, so it stays 0 when the JSON has no driver_begin_year key.
     */
    @SerializedName("driver_begin_year")
    private int driverBeginYear;
    @SerializedName("drive_license")
    private String driveLicense;
    @SerializedName("add_info")
    private String addInfo;
    private float rating;
    /**
     * The JSON key is rating_pos but the column is rating_position.
     */
    @SerializedName("rating_pos")
    private int ratingPosition;
    @SerializedName("social_id")
    private String socialId;
    @SerializedName("social_name")
    private String socialName;
    /**
     * Only JSON and the Parcel carry this array; the Cursor constructor leaves it null and
     * toValues ignores it, so options are saved and loaded through their own table.
     */
    private Option[] options;

    public Profile() {
    }

    /**
     * Reads a profiles row. A stored birth date of 0 or null comes back as null. The car and the
     * region are always created, from the auto_* and region_* columns; options are not read.
     */
    public Profile(Cursor cursor) {
        // Each column is looked up by name, and getColumnIndex returns -1 for a column the cursor
        // lacks, so the query projection has to include every column read here.
        this.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.surname = cursor.getString(cursor.getColumnIndex("surname"));
        this.email = cursor.getString(cursor.getColumnIndex("email"));
        this.gender = cursor.getInt(cursor.getColumnIndex("gender"));
        this.photo1 = cursor.getString(cursor.getColumnIndex("photo_1"));
        this.photo2 = cursor.getString(cursor.getColumnIndex("photo_2"));
        this.photo3 = cursor.getString(cursor.getColumnIndex("photo_3"));
        this.phonenum = cursor.getString(cursor.getColumnIndex("phone"));

        // getLong gives 0 for a stored 0, which maps to null; a stored 86400000 gives a Date one
        // day after the epoch.
        long birthMillis = cursor.getLong(cursor.getColumnIndex("birth_date"));
        this.birthdate = birthMillis == 0 ? null : new Date(birthMillis);

        this.location = new Location(cursor.getLong(cursor.getColumnIndex("region_id")), cursor.getString(cursor.getColumnIndex("region_name")));

        this.car = new Car();
        car.setNumber(cursor.getString(cursor.getColumnIndex("auto_num")));
        // auto_model_id is checked with isNull first because getLong cannot tell a stored NULL
        // from 0; a missing model stays null, and toValues writes that back as NULL.
        int modelIdIndex = cursor.getColumnIndex("auto_model_id");
        car.setModelId(cursor.isNull(modelIdIndex) ? null : Long.valueOf(cursor.getLong(modelIdIndex)));
        car.setModelName(cursor.getString(cursor.getColumnIndex("auto_model_name")));
        // Year and seat count are read with getInt and no null check, unlike the model id.
        car.setYear(cursor.getInt(cursor.getColumnIndex("auto_year")));
        car.setPlaceCnt(cursor.getInt(cursor.getColumnIndex("auto_seats_num")));

        // Compared with 1 to match the 1 or 0 that toValues stores.
        this.driver = cursor.getInt(cursor.getColumnIndex("is_driver")) == 1;
        this.passanger = cursor.getInt(cursor.getColumnIndex("is_passenger")) == 1;
        this.driverBeginYear = cursor.getInt(cursor.getColumnIndex("driver_begin_year"));
        this.driveLicense = cursor.getString(cursor.getColumnIndex("drive_license"));
        this.addInfo = cursor.getString(cursor.getColumnIndex("add_info"));
        this.rating = cursor.getFloat(cursor.getColumnIndex("rating"));
        this.ratingPosition = cursor.getInt(cursor.getColumnIndex("rating_position"));
        this.socialId = cursor.getString(cursor.getColumnIndex("social_id"));
        this.socialName = cursor.getString(cursor.getColumnIndex("social_name"));
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Profile(Parcel in) {
        // Order and types must match writeToParcel field by field; reading one value out of place
        // shifts every value after it.
        this.userId = in.readLong();
        this.name = in.readString();
        this.surname = in.readString();
        this.email = in.readString();
        this.gender = in.readInt();
        this.photo1 = in.readString();
        this.photo2 = in.readString();
        this.photo3 = in.readString();
        this.phonenum = in.readString();
        // readSerializable gives null when writeSerializable was given null, so a missing birth
        // date survives the round trip.
        this.birthdate = (Date) in.readSerializable();
        // The class loader of Location is needed to rebuild the nested Parcelable.
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.car = in.readParcelable(Car.class.getClassLoader());
        // Booleans were written as single bytes, 1 or 0.
        this.driver = in.readByte() == 1;
        this.passanger = in.readByte() == 1;
        this.driverBeginYear = in.readInt();
        this.driveLicense = in.readString();
        this.addInfo = in.readString();
        this.rating = in.readFloat();
        this.ratingPosition = in.readInt();
        this.socialId = in.readString();
        this.socialName = in.readString();
        // createTypedArray rebuilds the Option array through Option.CREATOR; a null array written
        // by writeTypedArray comes back as null.
        this.options = (Option[]) in.createTypedArray(Option.CREATOR);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public Car getCar() {
        return car;
    }

    public String getDriveLicense() {
        return driveLicense;
    }

    public int getDriverBeginYear() {
        return driverBeginYear;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the array held by this profile, so changes to its elements show up here too.
     */
    public Option[] getOptions() {
        return options;
    }

    public String getPhonenum() {
        return phonenum;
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

    public float getRating() {
        return rating;
    }

    public int getRatingPosition() {
        return ratingPosition;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getSocialName() {
        return socialName;
    }

    public String getSurname() {
        return surname;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isDriver() {
        return driver;
    }

    public boolean isPassanger() {
        return passanger;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public void setCar(Car car) {
        this.car = car;
    }

    public void setDriveLicense(String driveLicense) {
        this.driveLicense = driveLicense;
    }

    public void setDriver(boolean driver) {
        this.driver = driver;
    }

    public void setDriverBeginYear(int driverBeginYear) {
        this.driverBeginYear = driverBeginYear;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(Option[] options) {
        this.options = options;
    }

    public void setPassanger(boolean passanger) {
        this.passanger = passanger;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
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

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setRatingPosition(int ratingPosition) {
        this.ratingPosition = ratingPosition;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setSocialName(String socialName) {
        this.socialName = socialName;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Inserts the profile row. The table replaces an existing row with the same user_id, so this
     * also serves as an update.
     */
    public ContentProviderOperation toOperation(boolean isCurrent) {
        // The insert carries only what toValues puts, so options are not part of it.
        return ContentProviderOperation.newInsert(ProfilesContract.CONTENT_URI).withValues(toValues(isCurrent)).build();
    }

    /**
     * Values for a profiles row. isCurrent marks the signed-in user's own profile. Booleans are
     * stored as 1 or 0, the birth date in milliseconds (left out when null), and the car and region
     * columns are null when there is no car or region.
     */
    public ContentValues toValues(boolean isCurrent) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("name", name);
        values.put("surname", surname);
        values.put("email", email);
        values.put("gender", gender);
        values.put("photo_1", photo1);
        values.put("photo_2", photo2);
        values.put("photo_3", photo3);
        values.put("phone", phonenum);
        if (birthdate != null) {
            values.put("birth_date", birthdate.getTime());
        }
        // With no location both region columns are put as null, and ContentValues keeps a null
        // value as SQL NULL instead of leaving the column out.
        values.put("region_id", location != null ? Long.valueOf(location.getRegionId()) : null);
        values.put("region_name", location != null ? location.getRegionName() : null);
        values.put("auto_num", car != null ? car.getNumber() : null);
        // getModelId can itself be null, which stores NULL even when a car is present.
        values.put("auto_model_id", car != null ? car.getModelId() : null);
        values.put("auto_model_name", car != null ? car.getModelName() : null);
        values.put("auto_year", car != null ? Integer.valueOf(car.getYear()) : null);
        values.put("auto_seats_num", car != null ? Integer.valueOf(car.getPlaceCnt()) : null);
        values.put("is_driver", driver ? 1 : 0);
        values.put("is_passenger", passanger ? 1 : 0);
        values.put("driver_begin_year", driverBeginYear);
        values.put("drive_license", driveLicense);
        values.put("add_info", addInfo);
        values.put("rating", rating);
        values.put("rating_position", ratingPosition);
        // is_current comes from the argument, not from a field, and the Cursor constructor does
        // not read it back.
        values.put("is_current", isCurrent ? 1 : 0);
        values.put("social_id", socialId);
        values.put("social_name", socialName);
        return values;
    }

    @Override
    public String toString() {
        // Prints every field, options through Arrays.toString, which prints "null" for a missing
        // array; the output includes the email and phone number.
        return "Profile{userId=" + userId + ", name='" + name + "', surname='" + surname + "', email='" + email + "', gender=" + gender + ", photo1='" + photo1
                + "', photo2='" + photo2 + "', photo3='" + photo3 + "', phonenum='" + phonenum + "', birthdate=" + birthdate + ", location=" + location + ", car=" + car
                + ", driver=" + driver + ", passanger=" + passanger + ", driverBeginYear=" + driverBeginYear + ", driveLicense='" + driveLicense + "', addInfo='" + addInfo
                + "', rating=" + rating + ", ratingPosition=" + ratingPosition + ", socialId='" + socialId + "', socialName='" + socialName + "', options="
                + Arrays.toString(options) + '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the wire format the Parcel constructor reads; a new field has to go at the
        // same position in both.
        out.writeLong(userId);
        out.writeString(name);
        out.writeString(surname);
        out.writeString(email);
        out.writeInt(gender);
        out.writeString(photo1);
        out.writeString(photo2);
        out.writeString(photo3);
        out.writeString(phonenum);
        // Date is written as a Serializable, which also accepts null.
        out.writeSerializable(birthdate);
        out.writeParcelable(location, flags);
        out.writeParcelable(car, flags);
        // Booleans go out as single bytes, 1 or 0.
        out.writeByte((byte) (driver ? 1 : 0));
        out.writeByte((byte) (passanger ? 1 : 0));
        out.writeInt(driverBeginYear);
        out.writeString(driveLicense);
        out.writeString(addInfo);
        out.writeFloat(rating);
        out.writeInt(ratingPosition);
        out.writeString(socialId);
        out.writeString(socialName);
        // Writes the length and then each Option with the same flags.
        out.writeTypedArray(options, flags);
    }

    /**
     * Android looks up this static field by name to rebuild a Profile from a Parcel; newArray
     * supplies typed arrays for array reads.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
