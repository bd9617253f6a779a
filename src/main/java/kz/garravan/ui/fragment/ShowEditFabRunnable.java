/*
 * Shows the route companions edit button again. CancelFabClickListener posts it 100 ms after
 * hiding the cancel button.
 */
package kz.garravan.ui.fragment;

class ShowEditFabRunnable implements Runnable {

    final CancelFabClickListener l;

    ShowEditFabRunnable(CancelFabClickListener l) {
        this.l = l;
    }

    @Override
    public void run() {
        l.f.editFab.show();
    }

}
