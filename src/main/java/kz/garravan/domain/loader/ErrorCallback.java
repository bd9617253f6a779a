package kz.garravan.domain.loader;

import android.support.v4.content.Loader;

/**
 * Receives the failure of an AuthLoader. It may be called on the loader's background thread.
 */
public interface ErrorCallback {

    void onError(Exception e, Loader loader);
}
