/*
 * Keeps ProfileFragment.animating true only while the list's fade-in runs, so showList and
 * showEmpty do not start a second fade.
 */
package kz.garravan.ui.fragment;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

class ProfileFadeInListener implements ViewPropertyAnimatorListener {

    final ProfileFragment owner;

    ProfileFadeInListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(View view) {
        owner.animating = false;
    }

    @Override
    public void onAnimationEnd(View view) {
        owner.animating = false;
    }

    @Override
    public void onAnimationStart(View view) {
        // Blocks other fade-ins until this one ends or is cancelled.
        owner.animating = true;
    }
}
