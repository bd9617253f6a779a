package kz.garravan.domain.loader;

import android.content.Context;

/**
 * Base of the loaders that keep their last result. It adds the result cache and the usual loader
 * lifecycle to BaseSyncLoader, so its subclasses report failures through the same auth and data
 * flags that the screens read.
 */
public abstract class BaseProfileLoader extends BaseSyncLoader {

    /**
     * The last delivered result, null before the first delivery and after a reset.
     */
    protected Object data;

    public BaseProfileLoader(Context context) {
        super(context);
    }

    /**
     * Records a failure the same way handleException does.
     */
    protected void setException(Exception exception) {
        handleException(exception);
    }

    @Override
    public void deliverResult(Object data) {
        if (isReset()) {
            return;
        }
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * A new load starts when there is no result yet or the content changed while the loader was
     * stopped. A kept result is not delivered again: the loader manager hands it to new callbacks
     * itself, and a second delivery would repeat onLoadFinished on every restart of the screen.
     */
    @Override
    protected void onStartLoading() {
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
    }
}
