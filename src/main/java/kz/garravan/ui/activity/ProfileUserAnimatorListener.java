/*
 * Resets ProfileUserActivity's contentStarted flag when its animation ends or is cancelled; start
 * and repeat do nothing. Unlike ProfileAnimatorListener, it shows no FAB. Because onAnimationEnd
 * follows onAnimationCancel, a cancel clears the flag twice, with the same result.
 */
package kz.garravan.ui.activity;

import android.animation.Animator;

class ProfileUserAnimatorListener implements Animator.AnimatorListener {
    final ProfileUserActivity activity;

    ProfileUserAnimatorListener(ProfileUserActivity profileUserActivity) {
        activity = profileUserActivity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.contentStarted = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        activity.contentStarted = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
