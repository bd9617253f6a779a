/*
 * Receives errors from the social token exchange loaders and posts them to the UI thread, where
 * TokenErrorRunnable displays them.
 */
package kz.garravan.ui.fragment;

import android.support.v4.content.Loader;

import kz.garravan.domain.loader.ErrorCallback;

class TokenErrorCallback implements ErrorCallback {

    final TokenLoaderCallbacks loaderCallbacks;

    TokenErrorCallback(TokenLoaderCallbacks loaderCallbacks) {
        this.loaderCallbacks = loaderCallbacks;
    }

    @Override
    public void onError(Exception e, Loader loader) {
        // If the fragment is detached, the error is dropped, since there is no activity to post
        // to.
        if (loaderCallbacks.owner.getActivity() != null) {
            loaderCallbacks.owner.getActivity().runOnUiThread(new TokenErrorRunnable(this, e, loader));
        }
    }
}
