/*
 * Tracks a panel animation on a BaseTrackingFragment. The lock flag is raised when the animation
 * starts and lowered when it ends or is cancelled; at that point the location, play and stop
 * buttons are made invisible.
 */
package kz.garravan.ui.fragment;

import android.animation.Animator;
import android.view.View;

/**
 * Panel animation listener
 */
class PanelAnimatorListener implements Animator.AnimatorListener {
    final BaseTrackingFragment panel;

    PanelAnimatorListener(BaseTrackingFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancellation is handled exactly like a normal end, so the flag does not stay set after
        // an interrupted animation.
        panel.mLocked = false;
        panel.mMyLocationButton.setVisibility(View.INVISIBLE);
        panel.mPlayButton.setVisibility(View.INVISIBLE);
        panel.mStopButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        panel.mLocked = false;
        panel.mMyLocationButton.setVisibility(View.INVISIBLE);
        panel.mPlayButton.setVisibility(View.INVISIBLE);
        panel.mStopButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
        panel.mLocked = true;
    }
}
