/*
 * Runnable that, when run, shows the stop button of the given BaseTrackingFragment.
 */
package kz.garravan.ui.fragment;

class ShowProgressRunnable implements Runnable {
    final BaseTrackingFragment mapFragment;

    ShowProgressRunnable(BaseTrackingFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public void run() {
        mapFragment.mStopButton.show();
    }
}
