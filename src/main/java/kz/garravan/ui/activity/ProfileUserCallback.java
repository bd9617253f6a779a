package kz.garravan.ui.activity;

/**
 * Both a and b refresh the activity, so the screen reloads whichever one fires.
 */
class ProfileUserCallback implements com.b.b.m {
    final ProfileUserActivity activity;

    ProfileUserCallback(ProfileUserActivity profile) {
        this.activity = profile;
    }

    @Override
    public void a() {
        activity.onRefresh();
    }

    @Override
    public void b() {
        activity.onRefresh();
    }
}
