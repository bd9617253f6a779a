package kz.garravan.ui.activity;

/**
 * Both a and b show the profile content, so content appears whichever one fires.
 */
class ProfileCallback implements com.b.b.m {
	final ProfileActivity activity;

	ProfileCallback(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
		this.activity.showContent();
	}

	@Override
	public void b() {
		this.activity.showContent();
	}
}
