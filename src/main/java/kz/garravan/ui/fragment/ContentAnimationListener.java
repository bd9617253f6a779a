/*
 * When the animation ends, makes visible the content view reached through the held listener's
 * fragment field. The repeat and start callbacks do nothing, so the view keeps its earlier
 * visibility while the animation runs.
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.view.animation.Animation;

class ContentAnimationListener implements Animation.AnimationListener {

    final FadeOutAnimationListener fragment;

    ContentAnimationListener(final FadeOutAnimationListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.fragment.mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
