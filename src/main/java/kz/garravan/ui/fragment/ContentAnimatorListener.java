/*
 * Keeps RouteDetailFragment.animationRunning true while the content fade-in runs and false once it
 * ends or is cancelled, so showContent will not start a second animation in the meantime.
 * showContent attaches it to the content view's property animator.
 */
package kz.garravan.ui.fragment;

import android.animation.Animator;

class ContentAnimatorListener implements Animator.AnimatorListener {

    final RouteDetailFragment fragment;

    ContentAnimatorListener(final RouteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationCancel(final Animator animator) {
        fragment.animationRunning = false;
    }

    @Override
    public void onAnimationEnd(final Animator animator) {
        fragment.animationRunning = false;
    }

    @Override
    public void onAnimationRepeat(final Animator animator) {
        fragment.animationRunning = true;
    }

    @Override
    public void onAnimationStart(final Animator animator) {
        fragment.animationRunning = true;
    }
}
