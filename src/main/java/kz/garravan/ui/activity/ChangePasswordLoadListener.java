/*
 * Error callback for the change-password loader. It posts the exception to the UI thread through
 * ChangePasswordErrorRunnable, where the form's fields can be updated.
 */
package kz.garravan.ui.activity;

import android.support.v4.content.Loader;

import kz.garravan.domain.loader.ErrorCallback;

class ChangePasswordLoadListener implements ErrorCallback
{
    final ChangePasswordLoaderCallbacks parent;

    ChangePasswordLoadListener(ChangePasswordLoaderCallbacks parent)
    {
        this.parent = parent;
    }

    @Override
    public void onError(Exception exception, Loader loader)
    {
        parent.activity.runOnUiThread(new ChangePasswordErrorRunnable(this, exception));
    }
}
