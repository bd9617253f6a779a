/*
 * Plain holder that Gson fills from a JSON object: userId comes from the user_id key and every
 * other field from the key of the same name, and nothing here checks or converts the values.
 */
package kz.garravan.domain.model;

import com.google.gson.annotations.SerializedName;

/**
 * Last known position of a companion on a route or a visitor of an event, with the name and photo
 * shown on the map.
 */
public class Tracking {

    @SerializedName("user_id")
    private long userId;
    private String name;
    private String surname;
    private String photo;
    /**
     * Doubles that stay 0 when the JSON lacks them, so this class cannot tell a missing position
     * from one at 0.
     */
    private double lat;
    private double lng;

    public Tracking() {
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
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

    public long getUserId() {
        return userId;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "Tracking{userId=" + userId + ", name='" + name + "', surname='" + surname + "', photo='" + photo + "', lat=" + lat + ", lng=" + lng + '}';
    }
}
