/*
 * Shows the route companions cancel button. EditFabClickListener posts it 100 ms after hiding the
 * edit button.
 */
package kz.garravan.ui.fragment;

class ShowCancelFabRunnable implements Runnable {

    final EditFabClickListener l;

    ShowCancelFabRunnable(EditFabClickListener l) {
        this.l = l;
    }

    @Override
    public void run() {
        l.f.cancelFab.show();
    }

}
