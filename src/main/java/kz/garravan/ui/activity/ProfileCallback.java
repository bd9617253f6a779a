package kz.garravan.ui.activity;

/**
 * Both onSuccess and onError show the profile content, so content appears whichever one fires.
 */
class ProfileCallback implements com.squareup.picasso.Callback {
	final ProfileActivity activity;

	ProfileCallback(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		this.activity.showContent();
	}

	@Override
	public void onError() {
		this.activity.showContent();
	}
}
