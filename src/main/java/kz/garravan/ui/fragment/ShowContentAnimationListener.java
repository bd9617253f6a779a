/*
 * Completes the content reveal started by ShowContentRunnable. Only the end callback acts: once
 * the animation has run, it makes the fragment's content view visible.
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.view.animation.Animation;

class ShowContentAnimationListener implements Animation.AnimationListener {
    final ShowContentRunnable runnable;

    ShowContentAnimationListener(ShowContentRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        runnable.fragment.contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
