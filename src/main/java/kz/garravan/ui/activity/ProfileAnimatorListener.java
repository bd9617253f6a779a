/*
 * Clears ProfileActivity's contentStarted flag and shows the FAB whether the content animation
 * ends or is cancelled. Start and repeat do nothing. Because Animator calls onAnimationEnd after
 * onAnimationCancel, a cancel runs both of these steps twice.
 */
package kz.garravan.ui.activity;

import android.animation.Animator;

class ProfileAnimatorListener implements Animator.AnimatorListener {
	final ProfileActivity activity;

	ProfileAnimatorListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		this.activity.contentStarted = false;
		this.activity.showFab();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		this.activity.contentStarted = false;
		this.activity.showFab();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

}
