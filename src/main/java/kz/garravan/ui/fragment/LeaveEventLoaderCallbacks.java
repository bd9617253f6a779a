/*
 * Runs a LeaveEventLoader as loader id 1 of the my-events list. It opens the progress dialog when
 * the loader is created and closes it when the loader finishes.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import kz.garravan.R;
import kz.garravan.domain.loader.LeaveEventLoader;

class LeaveEventLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    final EventsMyFragment fragment;

    LeaveEventLoaderCallbacks(EventsMyFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The result is only logged; the progress dialog is hidden whether leaving succeeded or not.
     */
    public void onLeaveFinished(Loader<Boolean> loader, Boolean data) {

        Log.d(EventsMyFragment.TAG, "onLoadFinished result=" + data);

        // The base class handles the finished loader before the dialog is hidden.
        fragment.handleLoaderState(loader);

        fragment.hideProgressDialog();
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // The dialog opens here, whereas in the join flow onJoin opens it before restarting the
        // loader.
        fragment.showProgressDialog(R.string.waiting);
        // args must hold event_id, which onLeave puts there.
        long eventId = args.getLong("event_id");
        return new LeaveEventLoader(fragment.getActivity(), eventId);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
        onLeaveFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        // do nothing
    }
}
