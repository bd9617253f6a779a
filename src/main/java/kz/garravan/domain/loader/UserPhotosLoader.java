package kz.garravan.domain.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.UserPhotosResponse;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.ui.adapter.HeaderItem;

/**
 * Loads another user's photos from the server: the user album first, then the car album. Each
 * non-empty album gets a section header at the position of its first photo.
 */
public class UserPhotosLoader extends BaseProfileLoader {

    private UserDataClient repository;

    private long userId;

    public UserPhotosLoader(Context context, long userId) {
        super(context);
        this.userId = userId;
        this.repository = new UserDataClient(context);
    }

    /**
     * Null when a request fails, after handleException.
     */
    public UserPhotosResponse loadPhotos() {
        try {
            List userPhotos = repository.getUserPhotos(userId, "user");
            List carPhotos = repository.getUserPhotos(userId, "car");

            ArrayList photos = new ArrayList();
            ArrayList sections = new ArrayList();
            if (!userPhotos.isEmpty()) {
                sections.add(new HeaderItem(photos.size(), getContext().getString(R.string.title_my_photo)));
                photos.addAll(userPhotos);
            }
            if (!carPhotos.isEmpty()) {
                sections.add(new HeaderItem(photos.size(), getContext().getString(R.string.title_car_photo)));
                photos.addAll(carPhotos);
            }
            return new UserPhotosResponse(photos, sections);
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return loadPhotos();
    }
}
