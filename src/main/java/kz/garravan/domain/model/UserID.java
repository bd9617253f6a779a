package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that names one user, sent as user_id.
 */
public class UserID {

    @SerializedName("user_id")
    private long userId;

    public UserID() {
    }

    public UserID(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
