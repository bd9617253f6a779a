/*
 * Plays the fade_out animation on the given view, using the fragment's activity as the context.
 * HideOnFadeOutListener handles the end of the animation and reads this runnable's view to hide
 * it.
 */
package kz.garravan.ui.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import kz.garravan.R;

class FadeOutRunnable implements Runnable {
    final RouteEditMapFragment fragment;
    final View view;

    FadeOutRunnable(RouteEditMapFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        Animation anim = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fade_out);
        anim.setAnimationListener(new HideOnFadeOutListener(this));
        view.startAnimation(anim);
    }
}
