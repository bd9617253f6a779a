/*
 * Runnable that MainThreadBus queues on the main looper; run calls postOnCurrentThread so the
 * main-thread check isn't repeated.
 */
package kz.garravan.bus;

class MainThreadPoster implements Runnable {
    final MainThreadBus bus;
    final Object event;

    MainThreadPoster(MainThreadBus bus, Object event) {
        this.bus = bus;
        this.event = event;
    }

    @Override
    public void run() {
        bus.postOnCurrentThread(event);
    }
}
