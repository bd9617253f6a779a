/*
 * Fetches a Counter from UserDataClient in the background and reloads whenever the counter content
 * URI, or a URI beneath it, reports a change. onStartLoading registers a ForceLoadContentObserver
 * once before delegating to the superclass. onReset unregisters and clears it, so a start after a
 * reset registers a fresh one.
 */
package kz.garravan.domain.loader;

import android.content.Context;
import android.util.Log;

import kz.garravan.domain.model.Counter;
import kz.garravan.domain.remote.UserDataClient;
import kz.garravan.provider.CounterContract;

public class CounterLoader extends BaseProfileLoader {

    private static final String TAG = CounterLoader.class.getSimpleName();
    private ForceLoadContentObserver observer;

    private UserDataClient repository;

    public CounterLoader(Context context) {
        super(context);
        this.repository = new UserDataClient(context);
    }

    public Counter loadCounter() {
        Counter counter = null;
        try {
            // A failed request, or a null counter reaching the log call, ends in handleException
            // and a null result.
            counter = repository.getCounter();

            Log.d(TAG, "counter " + counter.toString());
        } catch (Exception e) {
            handleException(e);
        }

        return counter;
    }

    @Override
    public Object loadInBackground() {
        return loadCounter();
    }

    /**
     * Called when reset is called.
     */
    @Override

    protected void onReset() {
        super.onReset();

        Log.d(TAG, "onReset");

        // unregister an observer
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * Registers an observer on the counter URI before loading starts.
     */
    @Override
    protected void onStartLoading() {
        Log.d(TAG, "onStartLoading");

        // register an observer
        if (observer == null) {
            // The null check keeps repeated starts from registering a second observer.
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(CounterContract.CONTENT_URI, true, observer);
        }

        super.onStartLoading();
    }
}
