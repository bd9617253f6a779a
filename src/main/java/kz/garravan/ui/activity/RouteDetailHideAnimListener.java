package kz.garravan.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import kz.garravan.util.ViewAnimations;

class RouteDetailHideAnimListener implements Animation.AnimationListener {
	final RouteDetailActivity activity;

	RouteDetailHideAnimListener(RouteDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removes the margin and makes the timer GONE. The timer is also stopped so it does
		// not keep running while hidden.
		this.activity.titleContainer.setPadding(0, 0, 0, 0);
		this.activity.timer.setVisibility(View.GONE);
		this.activity.timer.stop();
		ViewAnimations.fadeIn(this.activity.titleContainer);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
