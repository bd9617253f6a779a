/*
 * Gson model of a companion's full profile plus the routes they take part in. toProfileValues
 * flattens the profile part into profiles-table columns and leaves out routes and tracking access.
 */
package kz.garravan.domain.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class CompanionExpanded {
    @SerializedName("user_id")
    private long userId;
    @SerializedName("name")
    private String name;
    @SerializedName("surname")
    private String surname;
    /**
     * Three photo variants kept separately and written to photo_1, photo_2 and photo_3 unchanged.
     */
    @SerializedName("photo_1")
    private String photo1;
    @SerializedName("photo_2")
    private String photo2;
    @SerializedName("photo_3")
    private String photo3;
    private int gender;
    @SerializedName("rating")
    private float rating;
    @SerializedName("rating_pos")
    private int ratingPosition;
    /**
     * Nested route list from the routes key. It is null when the key is missing, and
     * toProfileValues ignores it.
     */
    @SerializedName("routes")
    private CompanionRoute[] companionRoutes;

    /**
     * Boxed, so a key absent from the JSON stays null; the is-getters read null as false.
     */
    @SerializedName("is_driver")
    private Boolean driver;
    @SerializedName("is_passenger")
    private Boolean passanger;

    /**
     * Parsed and exposed through isTrackingAccess, but toProfileValues does not write it.
     */
    @SerializedName("tracking_access")
    private Boolean trackingAccess;

    public CompanionExpanded() {

    }

    public CompanionRoute[] getCompanionRoutes() {
        return companionRoutes;
    }

    public int getGender() {
        return gender;
    }

    public String getName() {
        return name;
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

    public String getSurname() {
        return surname;
    }

    public long getUserId() {
        return userId;
    }


    public boolean isDriver() {
        return driver == null ? false : driver;
    }

    public boolean isPassanger() {
        return passanger == null ? false : passanger;
    }


    public boolean isTrackingAccess() {
        return trackingAccess == null ? false : trackingAccess;
    }


    public void setCompanionRoutes(CompanionRoute[] companionRoutes) {
        this.companionRoutes = companionRoutes;
    }


    public void setDriver(boolean driver) {
        this.driver = driver;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassanger(boolean passanger) {
        this.passanger = passanger;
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

    public void setSurname(String surname) {
        this.surname = surname;
    }


    public void setTrackingAccess(boolean trackingAccess) {
        this.trackingAccess = trackingAccess;
    }


    public void setUserId(long userId) {
        this.userId = userId;
    }


    /**
     * Booleans go through the null-safe getters, so a response without is_passenger gives
     * is_passenger 0 rather than an exception. rating_pos arrives as ratingPosition and is stored
     * as rating_position.
     */
    public ContentValues toProfileValues() {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);

        cv.put("name", name);
        cv.put("surname", surname);
        cv.put("gender", gender);

        cv.put("is_driver", isDriver() ? 1 : 0);
        cv.put("is_passenger", isPassanger() ? 1 : 0);

        cv.put("photo_1", photo1);
        cv.put("photo_2", photo2);
        cv.put("photo_3", photo3);

        cv.put("rating", rating);
        cv.put("rating_position", ratingPosition);

        return cv;
    }
}
