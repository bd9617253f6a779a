package kz.garravan.bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Bus that hands events posted from other threads over to the main thread.
 */
public class MainThreadBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadBus(final ThreadEnforcer enforcer) {
        super(enforcer);
    }

    @Override
    public void post(final Object event) {
        Log.d(getClass().getSimpleName(), "post " + event + " thread =" + Thread.currentThread().getName());
        // On the main thread the event is dispatched at once; from any other thread it is queued
        // to the main looper, so subscribers run on the main thread either way.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.d(getClass().getSimpleName(), "Thread is Main");
            super.post(event);
        } else {
            Log.d(getClass().getSimpleName(), "Thread is not Main");
            mainHandler.post(new MainThreadPoster(this, event));
        }
    }

    // Posts straight to the underlying bus, skipping the thread check and logging.
    void postOnCurrentThread(Object event) {
        super.post(event);
    }

}
