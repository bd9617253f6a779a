package kz.garravan.domain.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A photo from a user's albums, in three sizes. It is Serializable so a list of photos can travel
 * as an intent extra.
 */
public class Photo implements Serializable {

    @SerializedName("photo_id")
    private long photoId;
    private String name;
    @SerializedName("is_main")
    private boolean main;
    @SerializedName("content_1")
    private String content1;
    @SerializedName("content_2")
    private String content2;
    @SerializedName("content_3")
    private String content3;

    public Photo() {
    }

    public String getContent1() {
        return content1;
    }

    public String getContent2() {
        return content2;
    }

    public String getContent3() {
        return content3;
    }

    public String getName() {
        return name;
    }

    public long getPhotoId() {
        return photoId;
    }

    public boolean isMain() {
        return main;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public void setContent3(String content3) {
        this.content3 = content3;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    /**
     * Values for a photos row. The album is given by name, "car" or "user", and stored as the
     * numeric album_id, 1 for car and 0 otherwise, which is what the photo removal and the album
     * headers read.
     */
    public ContentValues toValues(long userId, String album) {
        ContentValues values = new ContentValues();
        values.put("photo_id", photoId);
        values.put("user_id", userId);
        values.put("album_id", "car".equals(album) ? 1 : 0);
        values.put("name", name);
        values.put("is_main", main ? 1 : 0);
        values.put("content_1", content1);
        values.put("content_2", content2);
        values.put("content_3", content3);
        return values;
    }

    @Override
    public String toString() {
        return "Photo{photoId=" + photoId + ", name='" + name + "', main=" + main + ", content1='" + content1 + "', content2='" + content2 + "', content3='" + content3 + "'}";
    }
}
