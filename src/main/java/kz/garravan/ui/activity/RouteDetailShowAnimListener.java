package kz.garravan.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import kz.garravan.R;
import kz.garravan.util.ViewAnimations;

class RouteDetailShowAnimListener implements Animation.AnimationListener {
	final RouteDetailActivity activity;

	RouteDetailShowAnimListener(RouteDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// After the show animation, this adds a top margin, makes the timer VISIBLE and fades
		// the title back in.
		this.activity.titleContainer.setPadding(0, (int)this.activity.getResources().getDimension(R.dimen.default_normal_margin), 0, 0);
		this.activity.timer.setVisibility(View.VISIBLE);
		ViewAnimations.fadeIn(this.activity.titleContainer);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
