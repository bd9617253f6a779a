/*
 * Runnable that asks the fragment to request the first page of messages; onActivityCreated posts
 * it with a delay.
 */
package kz.garravan.ui.fragment;

class InitialLoadTask implements Runnable {
    final MessagesFragment fragment;

    InitialLoadTask(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadFirstPart();
    }
}
