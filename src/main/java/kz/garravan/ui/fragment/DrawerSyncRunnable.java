/*
 * Task that brings the drawer toggle's indicator in line with whether the drawer is open or
 * closed.
 */
package kz.garravan.ui.fragment;

class DrawerSyncRunnable implements Runnable {
    final DrawerFragment fragment;

    DrawerSyncRunnable(DrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.drawerToggle.syncState();
    }
}
