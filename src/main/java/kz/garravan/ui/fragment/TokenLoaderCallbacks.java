/*
 * Exchanges a Facebook or VKontakte token held by LoginChoiceFragment for a server token in a
 * background loader. The loader id picks the provider name sent along with the token, and errors
 * are routed through TokenErrorCallback. A non-empty result is stored on the fragment before the
 * fragment reloads its data.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import kz.garravan.domain.loader.AuthLoader;
import kz.garravan.domain.loader.ErrorCallback;
import kz.garravan.domain.loader.StringPairLoader;

class TokenLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final LoginChoiceFragment owner;


    TokenLoaderCallbacks(LoginChoiceFragment ownerFragment) {
        owner = ownerFragment;
        // The error callback is created here because it needs this instance to reach the owner.
        tokenCallback = new TokenErrorCallback(this);
    }

    /**
     * Handles the token received from the server.
     */
    public void onTokenLoaded(Loader loader, String result) {
        Log.d(LoginChoiceFragment.TAG, "onLoadFinished");
        // An empty or null result is ignored here.
        if (!TextUtils.isEmpty(result)) {
            // The server token is kept as the fragment title, and the profile loader later reads
            // it through getServerToken().
            owner.setServerToken(result);
            Log.d(LoginChoiceFragment.TAG, "mCallbacks.onTokenReceived");
            // reloadData runs only after setServerToken, so whatever it loads can read the new
            // server token.
            owner.reloadData();
        }
    }

    /*
     * "(non-Javadoc)
     * 
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
     * android.os.Bundle)"
     */
    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        AuthLoader loader = null;
        // Id 1 sends the token as "vk" and id 2 as "facebook"; any other id yields a null loader
        // and shows no progress.
        switch (loaderId) {
        case 1:
            loader = new StringPairLoader(owner.getActivity(), "vk",
                    owner.token);
            break;
        case 2:
            loader = new StringPairLoader(owner.getActivity(), "facebook",
                    owner.token);
            break;
        }
        if (loader != null) {
            loader.setErrorCallback(tokenCallback);
            // Progress is shown only when a loader was actually created; TokenErrorRunnable hides
            // it on failure.
            owner.callbacks.setProgressVisible(true);
        }
        return loader;
    }

    /*
     * "(non-Javadoc)
     * 
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished
     * (android.support.v4.content.Loader, java.lang.Object)"
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onTokenLoaded(loader, (String)data);
    }

    /*
     * "(non-Javadoc)
     * 
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android
     * .support.v4.content.Loader)"
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // nobody to use this method
    }

    /**
     * Shared by both loader ids and set once in the constructor.
     */
    private ErrorCallback tokenCallback;
}
