/*
 * Starts or reconnects the filter fragment's loader 0, with the fragment itself as callbacks, when
 * run later.
 */
package kz.garravan.ui.fragment;

class InitLoaderRunnable implements Runnable {
    final EventsFilterFragment fragment;

    InitLoaderRunnable(EventsFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }
}
