/*
 * Holds what Gson reads from the reply to a sent message. messageId is a primitive long, so a
 * reply with no message_id reads as 0, while a missing message_date stays null.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Reply to a sent message: the id and date the server gave it.
 */
public class MessageResponse {

    @SerializedName("message_id")
    private long messageId;
    @SerializedName("message_date")
    private Date messageDate;

    public MessageResponse() {
    }

    public Date getMessageDate() {
        return messageDate;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        return "MessageResponse{messageId=" + messageId + ", messageDate=" + messageDate + '}';
    }
}
