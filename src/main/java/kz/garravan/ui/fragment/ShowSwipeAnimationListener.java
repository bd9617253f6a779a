/*
 * Completes the reveal started by ShowSwipeRunnable. Only the end callback acts: once the
 * animation has run, it makes the fragment's swipe layout visible.
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.view.animation.Animation;

class ShowSwipeAnimationListener implements Animation.AnimationListener {
    final ShowSwipeRunnable runnable;

    ShowSwipeAnimationListener(ShowSwipeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        runnable.fragment.swipeRefresh.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
