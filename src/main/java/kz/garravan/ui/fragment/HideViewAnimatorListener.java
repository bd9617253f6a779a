/*
 * Guards the overlay-hiding animation on a BaseTrackingFragment. mLocked stays set while the
 * animator runs and is cleared on both end and cancel. A cancelled animation therefore still
 * leaves the overlay GONE and the fragment unlocked.
 */
package kz.garravan.ui.fragment;

import android.animation.Animator;
import android.view.View;

class HideViewAnimatorListener implements Animator.AnimatorListener {

    final BaseTrackingFragment fragment;

    HideViewAnimatorListener(BaseTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.mLocked = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.mLocked = false;
        fragment.mOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        fragment.mLocked = false;
        fragment.mOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
