/*
 * Refresh loop for the tracking fragment that reschedules itself. Each run reloads the list and
 * posts itself on the fragment's handler again after 10 seconds, but only while auto-refresh is
 * on, the fragment is visible and tracking is allowed.
 */
package kz.garravan.ui.fragment;

import android.util.Log;

class PeriodicRefreshRunnable implements Runnable {
    final BaseTrackingFragment fragment;

    PeriodicRefreshRunnable(BaseTrackingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.mAutoRefresh && fragment.mVisible && fragment.mCanTracking) {
            fragment.showListLoading();
            Log.d(BaseTrackingFragment.TAG, "Handler post delayed Runnable : " + fragment.mPostRunnable.hashCode());
            fragment.mHandler.postDelayed(this, 10 * 1000);
        } else {
            // The loop ends as soon as any condition fails, because this branch does not repost.
            fragment.removeRunnableIfNeeded();
        }
    }
}
