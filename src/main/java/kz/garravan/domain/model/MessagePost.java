/*
 * Request body for sending a text message to one recipient, whose id goes out under
 * recipient_user_id. The same object can also travel in a Parcel.
 */
package kz.garravan.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessagePost implements Parcelable {
    @SerializedName("recipient_user_id") private long userId;
    @SerializedName("message_text") private String messageText;

    public MessagePost() {
    }

    /**
     * Takes the text first and the recipient id second.
     */
    public MessagePost(String messageText, long userId) {
        this.messageText = messageText;
        this.userId = userId;
    }

    /**
     * Reads the text and then the user id, matching writeToParcel. This order differs from the
     * field declarations and must stay in step with the writer.
     */
    public MessagePost(Parcel parcel) {
        this.messageText = parcel.readString();
        this.userId = parcel.readLong();
    }

    public static final Parcelable.Creator CREATOR = new MessagePostCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessageText() {
        return messageText;
    }

    public long getUserId() {
        return userId;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(messageText);
        parcel.writeLong(userId);

    }
}
