package kz.garravan.ui.activity;

import kz.garravan.R;

/**
 * Paints the app bar in the brand colour when b or c fires. a and d do nothing.
 */
class ProfileRevealListener implements io.codetail.a.h {
	final ProfileActivity activity;

	ProfileRevealListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
	}

	@Override
	public void b() {
		this.activity.appBar.setBackgroundColor(this.activity.getResources().getColor(R.color.garravan_color));
	}

	@Override
	public void c() {
		this.activity.appBar.setBackgroundColor(this.activity.getResources().getColor(R.color.garravan_color));
	}

	@Override
	public void d() {
	}

}
