/*
 * Represents a user in a friend list or a friend search result. Gson fills it from server JSON,
 * the Profile constructor builds it from a loaded profile, and Android rebuilds it from a Parcel
 * when it is passed between components. writeToParcel and Friend(Parcel) share one fixed field
 * order, so a field added to one must be added to the other at the same position.
 */
package kz.garravan.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A friend, or a user found by the friend search. friend tells whether the user is already in the
 * friend list.
 */
public class Friend implements Parcelable {

    @SerializedName("user_id")
    private long userId;
    /**
     * name, surname and gender have no SerializedName, so their field names are their JSON keys.
     */
    private String name;
    private String surname;
    private int gender;
    @SerializedName("photo_1")
    private String photo1;
    @SerializedName("photo_2")
    private String photo2;
    @SerializedName("photo_3")
    private String photo3;
    /**
     * Read from the JSON key phone; the Profile constructor copies it from getPhonenum.
     */
    @SerializedName("phone")
    private String phoneNumber;
    /**
     * Read from the JSON key is_friend. It crosses a Parcel as one byte, 1 for true and 0 for
     * false.
     */
    @SerializedName("is_friend")
    private boolean friend;

    /**
     * Gson can create instances through this constructor; userId and gender start at 0, the
     * strings at null and friend at false.
     */
    public Friend() {
    }

    /**
     * Takes the public fields of a loaded profile; friend stays false.
     */
    public Friend(Profile profile) {
        // profile must be non-null, since every line here calls one of its getters.
        this.userId = profile.getUserId();
        this.name = profile.getName();
        this.surname = profile.getSurname();
        this.gender = profile.getGender();
        this.photo1 = profile.getPhoto1();
        this.photo2 = profile.getPhoto2();
        this.photo3 = profile.getPhoto3();
        this.phoneNumber = profile.getPhonenum();
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Friend(Parcel in) {
        this.userId = in.readLong();
        this.name = in.readString();
        this.surname = in.readString();
        this.gender = in.readInt();
        this.photo1 = in.readString();
        this.photo2 = in.readString();
        this.photo3 = in.readString();
        this.phoneNumber = in.readString();
        // Only a stored byte of 1 reads as true, matching what writeToParcel writes.
        this.friend = in.readByte() == 1;
    }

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

    public String getPhoneNumber() {
        return phoneNumber;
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

    public String getSurname() {
        return surname;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "Friend{userId=" + userId + ", name='" + name + "', surname='" + surname + "', gender=" + gender + ", photo1='" + photo1 + "', photo2='" + photo2
                + "', photo3='" + photo3 + "', phoneNumber='" + phoneNumber + "', friend=" + friend + '}';
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes a long, two strings, an int, four strings and a byte; Friend(Parcel) reads them
        // back in this order.
        out.writeLong(userId);
        out.writeString(name);
        out.writeString(surname);
        out.writeInt(gender);
        out.writeString(photo1);
        out.writeString(photo2);
        out.writeString(photo3);
        out.writeString(phoneNumber);
        out.writeByte((byte) (friend ? 1 : 0));
    }

    /**
     * Android finds this static field to rebuild parcelled friends through Friend(Parcel).
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
