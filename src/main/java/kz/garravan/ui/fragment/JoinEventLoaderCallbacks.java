/*
 * Runs a JoinEventLoader as loader id 1 of the all-events list and, once it finishes, closes the
 * progress dialog that onJoin opened.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import kz.garravan.domain.loader.JoinEventLoader;

class JoinEventLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final EventsAllFragment fragment;

    JoinEventLoaderCallbacks(EventsAllFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The result is only logged; the progress dialog is hidden whether the join succeeded or not.
     */
    public void onJoinFinished(Loader<Boolean> loader, Boolean data) {

        Log.d(EventsAllFragment.TAG, "onLoadFinished result=" + data);

        // The base class handles the finished loader before the dialog is hidden.
        fragment.handleLoaderState(loader);

        fragment.hideProgressDialog();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // args must carry event_id; onJoin supplies it with each restart.
        long eventId = args.getLong("event_id");
        return new JoinEventLoader(fragment.getActivity(), eventId);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        onJoinFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        // do nothing
    }
}
