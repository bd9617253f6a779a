/*
 * Posted by SwipeRefreshFragment to reveal its swipe layout with an animation: a slide in from the
 * bottom when useSlideAnimation is set, and a fade-in otherwise. The layout is made visible by
 * ShowSwipeAnimationListener when the animation ends.
 */
package kz.garravan.ui.fragment;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import kz.garravan.R;

class ShowSwipeRunnable implements Runnable {
    final SwipeRefreshFragment fragment;

    ShowSwipeRunnable(SwipeRefreshFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Because the post is delayed, the fragment may already be detached. In that case the
        // layout is left invisible.
        if (fragment.getActivity() != null) {
            final Animation animation;
            if (fragment.useSlideAnimation) {
                animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.abc_slide_in_bottom);
            } else {
                animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fade_in);
            }
            animation.setAnimationListener(new ShowSwipeAnimationListener(this));
            fragment.swipeRefresh.startAnimation(animation);
        }
    }
}
