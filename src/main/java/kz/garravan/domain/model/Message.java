package kz.garravan.domain.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One chat message as read from the server or built from a push. type is "in" for a received
 * message and "out" for a sent one; the messages table stores it as 0 and 1.
 */
public class Message {

    public static final String TYPE_IN = "in";
    public static final String TYPE_OUT = "out";

    @SerializedName("message_id")
    private Long messageId;
    @SerializedName("message_text")
    private String messageText;
    @SerializedName("message_date")
    private Date messageDate;
    /**
     * Boxed, so the Boolean adapter of the message client reads it from 1/0 as well as true/false.
     */
    private Boolean readed;
    private String type;

    public Message() {
    }

    public Date getMessageDate() {
        return messageDate;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getType() {
        return type;
    }

    /**
     * A null readed counts as false.
     */
    public boolean isReaded() {
        return readed == null ? false : readed;
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Values for a messages row of the dialog with the given user. The date is stored in
     * milliseconds and left out when null; type "out" is stored as 1, anything else as 0.
     */
    public ContentValues toContentValues(long userId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("message_id", messageId);
        values.put("message_text", messageText);
        if (messageDate != null) {
            values.put("message_date", messageDate.getTime());
        }
        values.put("readed", isReaded() ? 1 : 0);
        values.put("type", TYPE_OUT.equals(type) ? 1 : 0);
        return values;
    }

    @Override
    public String toString() {
        return "Message{messageId=" + messageId + ", messageText='" + messageText + "', messageDate=" + messageDate + ", readed=" + readed + ", type='" + type + "'}";
    }
}
