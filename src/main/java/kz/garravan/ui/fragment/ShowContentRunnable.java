/*
 * Posted by AppBarSwipeFragment to reveal its content view with an animation: a slide in from the
 * bottom when useSlideAnimation is set, and a fade-in otherwise. The view is made visible by
 * ShowContentAnimationListener when the animation ends.
 */
package kz.garravan.ui.fragment;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import kz.garravan.R;

class ShowContentRunnable implements Runnable {
    final AppBarSwipeFragment fragment;

    ShowContentRunnable(AppBarSwipeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The post is delayed, so the fragment may have been detached in the meantime. In that
        // case nothing runs and the content stays invisible.
        if (fragment.getActivity() != null) {
            final Animation animation;
            if (fragment.useSlideAnimation) {
                animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.abc_slide_in_bottom);
            } else {
                animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fade_in);
            }
            animation.setAnimationListener(new ShowContentAnimationListener(this));
            fragment.contentView.startAnimation(animation);
        }
    }
}
