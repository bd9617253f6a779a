/*
 * Runnable that, when run, calls show on the owner fragment's mPlayButton.
 */
package kz.garravan.ui.fragment;

class ShowDialogRunnable implements Runnable {
    final BaseTrackingFragment owner;

    ShowDialogRunnable(BaseTrackingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.mPlayButton.show();
    }
}
