/*
 * Animator listener that changes statusLayout on LoginActivity only once the animation ends, so
 * the view keeps its old state meanwhile. A cancelled Animator also reaches onAnimationEnd.
 */
package kz.garravan.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class LoginFormShowListener extends AnimatorListenerAdapter {
	final boolean visible;
	final LoginActivity activity;

	LoginFormShowListener(LoginActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// statusLayout ends up shown exactly when visible is true.
		activity.statusLayout.setVisibility(this.visible ? View.VISIBLE : View.GONE);
	}

}
