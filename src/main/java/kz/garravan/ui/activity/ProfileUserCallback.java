package kz.garravan.ui.activity;

/**
 * Both onSuccess and onError load the large image, whichever one fires.
 */
class ProfileUserCallback implements com.squareup.picasso.Callback {
    final ProfileUserActivity activity;

    ProfileUserCallback(ProfileUserActivity profile) {
        this.activity = profile;
    }

    @Override
    public void onSuccess() {
        activity.loadLargeImage();
    }

    @Override
    public void onError() {
        activity.loadLargeImage();
    }
}
