/*
 * Reports a failed social token exchange to the user on the UI thread, choosing the message from
 * the HTTP status and the loader id.
 */
package kz.garravan.ui.fragment;

import android.support.v4.content.Loader;
import android.widget.Toast;

import kz.garravan.R;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

class TokenErrorRunnable implements Runnable {
    final TokenErrorCallback outer;
    final Exception exception;
    final Loader loader;

    TokenErrorRunnable(TokenErrorCallback outer, Exception exception, Loader loader) {
        this.outer = outer;
        this.exception = exception;
        this.loader = loader;
    }

    @Override
    public void run() {
        // Nothing to show once the fragment is no longer attached to an activity.
        if (outer.loaderCallbacks.owner.getActivity() == null) {
            return;
        }
        // The progress shown by TokenLoaderCallbacks.onCreateLoader is hidden before any message
        // appears.
        outer.loaderCallbacks.owner.callbacks.setProgressVisible(false);

        if (exception instanceof HttpClientErrorException
                && ((HttpClientErrorException) exception).getStatusCode() == HttpStatus.UNAUTHORIZED) {
            // For a 401, loader id 2 (Facebook) and id 1 (VKontakte) get provider-specific
            // messages; for example, a 401 on loader 1 shows vkontakte_error_msg and returns.
            if (loader.getId() == 2) {
                Toast.makeText(outer.loaderCallbacks.owner.getActivity(), R.string.facebook_error_msg, Toast.LENGTH_SHORT).show();
                return;
            }
            if (loader.getId() == 1) {
                Toast.makeText(outer.loaderCallbacks.owner.getActivity(), R.string.vkontakte_error_msg, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached for non-401 errors, for exceptions other than HttpClientErrorException, or for a
        // 401 on any other loader id.
        Toast.makeText(outer.loaderCallbacks.owner.getActivity(), R.string.http_load_error, Toast.LENGTH_SHORT).show();
    }
}
