/*
 * Holds one user's part in a route request, as parsed by Gson, and turns it into database writes.
 * toOperation or toValues produce a companions row, and the two profile operations insert or
 * update a profiles row. Booleans are stored as the integers 1 or 0. Fields without
 * SerializedName, photo and gender, map to JSON keys of the same name.
 */
package kz.garravan.domain.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kz.garravan.provider.AuthorityContract;
import kz.garravan.provider.CompanionsContract;
import kz.garravan.provider.ProfilesContract;

public class Companion implements Serializable {
    /**
     * Used both as companion_user_id in companions and as the user_id key in profiles.
     */
    @SerializedName("user_id")
    private long userId;
    @SerializedName("request_id")
    private long requestId;
    @SerializedName("route_id")
    private long routeId;
    @SerializedName("name")
    private String name;
    @SerializedName("surname")
    private String surname;
    @SerializedName("rating")
    private float rating;
    /**
     * Read from the JSON key rating_pos and stored in profiles as rating_position.
     */
    @SerializedName("rating_pos")
    private int ratingCount;
    private String photo;
    /**
     * Defaults to 2 when the JSON omits it, because Gson builds the object through the no-arg
     * constructor and that keeps field initializers.
     */
    @SerializedName("tracking_status_code")
    private int trackingStatusCode = 2;
    @SerializedName("is_driver")
    private boolean driver;
    private int gender;

    /**
     * Boxed, so these stay null when the JSON leaves them out; both value constructors set them.
     */
    @SerializedName("is_owner")
    private Boolean owner;
    @SerializedName("may_delete")
    private Boolean editable;


    public Companion() {

    }

    public Companion(long userId, long requestId, long routeId, String name, String surname, float rating, int ratingCnt, String photo, int trackingStatusCode,
                     boolean isDriver, int gender, boolean isOwner, boolean isEditable) {
        this.userId = userId;
        this.requestId = requestId;
        this.routeId = routeId;
        this.name = name;
        this.surname = surname;
        this.rating = rating;
        this.ratingCount = ratingCnt;
        this.photo = photo;
        this.trackingStatusCode = trackingStatusCode;
        this.driver = isDriver;
        this.gender = gender;
        this.owner = isOwner;
        this.editable = isEditable;
    }


    /**
     * Leaves name, surname, photo, rating and gender unset, so a profile operation built
     * afterwards writes null or 0 for them.
     */
    public Companion(long userId, long requestId, long routeId, boolean isDriver, boolean isOwner, boolean isEditable, int trackStatusCode) {
        this.userId = userId;
        this.requestId = requestId;
        this.routeId = routeId;
        this.driver = isDriver;
        this.owner = isOwner;
        this.editable = isEditable;
        this.trackingStatusCode = trackStatusCode;
    }

    public int getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public float getRating() {
        return rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public long getRequestId() {
        return requestId;
    }

    public long getRouteId() {
        return routeId;
    }

    public String getSurname() {
        return surname;
    }

    public int getTrackingStatusCode() {
        return trackingStatusCode;
    }

    public long getUserId() {
        return userId;
    }


    public boolean isDriver() {
        return driver;
    }

    public boolean isEditable() {
        return editable;
    }


    public boolean isOwner() {
        return owner;
    }


    public void setDriver(boolean driver) {
        this.driver = driver;
    }


    public void setEditable(boolean editable) {
        this.editable = editable;
    }


    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }


    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }


    public void setTrackingStatusCode(int trackingStatusCode) {
        this.trackingStatusCode = trackingStatusCode;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }


    /**
     * Inserts a companions row linking route, user and request. It writes the same seven columns
     * as toValues, so a change to one must be matched in the other.
     */
    public ContentProviderOperation toOperation() {
        return ContentProviderOperation.newInsert(AuthorityContract.buildUri(CompanionsContract.CONTENT_URI))
                .withValue("companion_route_id", routeId)
                .withValue("companion_user_id", userId)
                .withValue("companion_request_id", requestId)
                .withValue("is_driver", driver ? 1 : 0)
                .withValue("tracking_status_code", trackingStatusCode)
                .withValue("is_owner", owner ? 1 : 0)
                .withValue("is_editable", editable ? 1 : 0)
                .build();
    }


    //(insert into)profiles
    public ContentProviderOperation toProfileInsOperation() {
        // Copies the display fields into profiles, storing photo under photo_3 and ratingCount
        // under rating_position; is_driver and the other profile columns are not written.
        return ContentProviderOperation.newInsert(AuthorityContract.buildUri(ProfilesContract.CONTENT_URI))
                .withValue("user_id", userId)
                .withValue("name", name)
                .withValue("surname", surname)
                .withValue("gender", gender)
                .withValue("photo_3", photo)
                .withValue("rating", rating)
                .withValue("rating_position", ratingCount)
                .build();
    }

    //(update) profiles
    public ContentProviderOperation toProfileUpdOperation() {
        // Targets rows through a user_id selection rather than an id in the URI, and leaves
        // user_id itself unchanged. Being an update, it does not insert a row when none matches.
        return ContentProviderOperation.newUpdate(AuthorityContract.buildUri(ProfilesContract.CONTENT_URI))
                .withValue("name", name)
                .withValue("surname", surname)
                .withValue("gender", gender)
                .withValue("photo_3", photo)
                .withValue("rating", rating)
                .withValue("rating_position", ratingCount)
                .withSelection("user_id=?", new String[]{""+userId})
                .build();
    }

    @Override
    public String toString() {
        return "Companion [userId=" + userId + ", requestId=" + requestId + ", routeId=" + routeId + ", name=" + name + ", surname=" + surname + ", rating=" + rating
                + ", ratingCount=" + ratingCount + ", photo=" + photo + ", trackingStatusCode=" + trackingStatusCode + ", driver=" + driver + ", gender=" + gender
                + ", owner=" + owner + ", editable=" + editable + "]";
    }

    /**
     * Same column set as toOperation, in ContentValues form.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("companion_route_id", routeId);
        values.put("companion_user_id", userId);
        values.put("companion_request_id", requestId);
        values.put("is_driver", driver ? 1 : 0);
        values.put("tracking_status_code", trackingStatusCode);
        values.put("is_owner", owner ? 1 : 0);
        values.put("is_editable", editable ? 1 : 0);
        return values;
    }
}
