/*
 * Summarises one conversation. It is parsed by Gson, passed between components as a Parcelable and
 * split into ContentValues for storage: toContentValues and toMessageContentValues hold the
 * last-message columns, and toProfileContentValues holds the other user's profile columns. Dates
 * are stored as epoch milliseconds and left out when null.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Dialog implements Parcelable {
    @SerializedName("user_id")
    private Long userId;
    private String name;
    private String surname;
    private String photo;
    @SerializedName("last_message_text")
    private String lastMessageText;
    @SerializedName("last_message_date")
    private Date lastMessageDate;
    /**
     * Defaults to false. It is stored inverted, so true becomes last_message_readed 0.
     */
    @SerializedName("has_unreaded")
    private Boolean hasUnreaded = false;
    private int gender;
    @SerializedName("is_online")
    private boolean online;
    @SerializedName("last_visit")
    private Date lastVisitDate;

    public Dialog() {

    }



    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field. Each boolean comes back from a single byte and is true
     * only for 1.
     */
    public Dialog(Parcel in) {
        this.userId = in.readLong();
        this.name = in.readString();
        this.surname = in.readString();
        this.photo = in.readString();
        this.gender = in.readInt();
        this.lastMessageText = in.readString();

        // Dates travel as Serializable, so a null date survives the round trip.
        this.lastMessageDate = (Date) in.readSerializable();
        this.hasUnreaded = in.readByte() == 1;
        this.online = in.readByte() == 1;
        this.lastVisitDate = (Date) in.readSerializable();
    }


    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public int getGender() {
        return gender;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public Date getLastVisitDate() {
        return lastVisitDate;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSurname() {
        return surname;
    }

    public Long getUserId() {
        return userId;
    }

    public boolean isHasUnreaded() {
        return hasUnreaded;
    }


    public boolean isOnline() {
        return online;
    }


    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHasUnreaded(boolean hasUnreaded) {
        this.hasUnreaded = hasUnreaded;
    }

    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    public void setLastVisitDate(Date lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }


    public void setUserId(Long userId) {
        this.userId = userId;
    }


    /**
     * Writes user_id plus the last-message columns. Example: hasUnreaded true with a date at 1000
     * ms gives last_message_date 1000 and last_message_readed 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("last_message_text", lastMessageText);
        // When the date is null the written values carry no date column at all, rather than a null
        // one.
        if (lastMessageDate != null) {
            values.put("last_message_date", lastMessageDate.getTime());
        }
        values.put("last_message_readed", hasUnreaded ? 0 : 1);
        return values;
    }

    /**
     * Writes the same columns as toContentValues minus user_id, so the target row must be chosen
     * by the caller.
     */
    public ContentValues toMessageContentValues() {
        ContentValues values = new ContentValues();
        values.put("last_message_text",lastMessageText);
        if (lastMessageDate != null) {
            values.put("last_message_date", lastMessageDate.getTime());
        }
        values.put("last_message_readed", hasUnreaded ? 0 : 1);
        return values;
    }

    /**
     * Profile columns for the dialog partner: photo goes to photo_3, online becomes 1 or 0, and
     * last_visit_date is written only when known.
     */
    public ContentValues toProfileContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("name", name);
        values.put("surname", surname);

        values.put("photo_3", photo);
        values.put("gender", gender);
        values.put("online", online ? 1 : 0);
        if (lastVisitDate != null) {
            values.put("last_visit_date", lastVisitDate.getTime());
        }
        return values;
    }

    @Override
    public String toString() {
        return "Dialog{" + "userId=" + userId + ", name='" + name + '\'' + ", surname='" + surname + '\'' + ", photo='" + photo + '\'' + ", lastMessageText='" + lastMessageText
                + '\'' + ", lastMessageDate=" + lastMessageDate + ", hasUnreaded=" + hasUnreaded + ", gender=" + gender + ", online=" + online + ", lastVisitDate="
                + lastVisitDate + '}';
    }

    /**
     * Writes in the order the Parcel constructor reads: userId, name, surname, photo, gender,
     * lastMessageText, lastMessageDate, hasUnreaded, online, lastVisitDate.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(userId);
        out.writeString(name);
        out.writeString(surname);
        out.writeString(photo);
        out.writeInt(gender);
        out.writeString(lastMessageText);

        out.writeSerializable(lastMessageDate);
        out.writeByte((byte) (hasUnreaded ? 1 : 0));
        out.writeByte((byte) (online ? 1 : 0));
        out.writeSerializable(lastVisitDate);
    }

    /**
     * Required by Parcelable to rebuild Dialog objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Dialog createFromParcel(Parcel in) {
            return new Dialog(in);
        }

        public Dialog[] newArray(int size) {
            return new Dialog[size];
        }
    };
}
