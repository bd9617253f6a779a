/*
 * Makes the runnable's view invisible when its fade-out ends; INVISIBLE keeps the view's layout
 * space, unlike GONE. It ignores start and repeat events.
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.view.animation.Animation;

class HideOnFadeOutListener implements Animation.AnimationListener {

    final FadeOutRunnable runnable;

    HideOnFadeOutListener(FadeOutRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        runnable.view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
