package kz.garravan.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class LoginFormShowListener extends AnimatorListenerAdapter {
	final boolean visible;
	final LoginActivity activity;

	LoginFormShowListener(LoginActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// 0 is View.VISIBLE and 8 is View.GONE, so statusLayout ends up shown exactly when visible
		// is true.
		activity.statusLayout.setVisibility(this.visible ? 0 : 8);
	}

}
