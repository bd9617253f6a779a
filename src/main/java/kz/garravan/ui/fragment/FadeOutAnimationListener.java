/*
 * Ends a fade-out on a BaseTrackingFragment by hiding its list progress bar and then fading in its
 * content view, chaining ContentAnimationListener for the second animation.
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.view.animation.Animation;

import kz.garravan.util.ViewAnimations;

class FadeOutAnimationListener implements Animation.AnimationListener {

    final BaseTrackingFragment fragment;

    FadeOutAnimationListener(BaseTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The progress bar is hidden at the end of the fade-out, whether or not the content
        // fade-in starts.
        fragment.mListProgressBar.setVisibility(View.INVISIBLE);
        if (fragment.mContentView.getVisibility() == View.INVISIBLE) {
            // Only start the new animation if the content view is still invisible.
            ViewAnimations.fadeIn(fragment.mContentView,
                    new ContentAnimationListener(this));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
