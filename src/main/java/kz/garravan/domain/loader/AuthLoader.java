package kz.garravan.domain.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the sign-in loaders. They deliver null on failure and report the exception to the
 * ErrorCallback set by the screen, if any.
 */
public abstract class AuthLoader extends AsyncTaskLoader {

    private ErrorCallback errorCallback;

    public AuthLoader(Context context) {
        super(context);
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * The loader itself handles errors, by passing them to the callback.
     */
    protected AuthLoader getErrorHandler() {
        return this;
    }

    /**
     * Passes the exception and the failed loader to the callback; without one it is dropped.
     */
    public void handleException(Exception exception, AuthLoader loader) {
        if (errorCallback != null) {
            errorCallback.onError(exception, loader);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
