package kz.garravan.ui.activity;

import kz.garravan.R;

/**
 * Paints the app bar in the brand colour when the reveal ends or is cancelled. Start and repeat do
 * nothing.
 */
class ProfileRevealListener implements io.codetail.reveal.RevealCallback {
	final ProfileActivity activity;

	ProfileRevealListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRevealStart() {
	}

	@Override
	public void onRevealEnd() {
		this.activity.appBar.setBackgroundColor(this.activity.getResources().getColor(R.color.garravan_color));
	}

	@Override
	public void onRevealCancel() {
		this.activity.appBar.setBackgroundColor(this.activity.getResources().getColor(R.color.garravan_color));
	}

	@Override
	public void onRevealRepeat() {
	}

}
