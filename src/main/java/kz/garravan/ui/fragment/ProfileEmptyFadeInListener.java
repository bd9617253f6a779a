/*
 * Keeps ProfileFragment.animating true only while the empty view's fade-in runs, so showEmpty and
 * showList do not start a second fade.
 */
package kz.garravan.ui.fragment;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

class ProfileEmptyFadeInListener implements ViewPropertyAnimatorListener {

    final ProfileFragment owner;

    ProfileEmptyFadeInListener(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(View view) {
        // A cancelled fade clears the flag too, so a later delivery is not blocked.
        owner.animating = false;
    }

    @Override
    public void onAnimationEnd(View view) {
        owner.animating = false;
    }

    @Override
    public void onAnimationStart(View view) {
        owner.animating = true;
    }
}
