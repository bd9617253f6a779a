/*
 * Loader callbacks for the accept and reject actions on an invite. InvitesFragment and
 * RejectClickListener restart loader 2 or 3 with an invite id and an event id in the bundle, and
 * this class builds the matching InviteActionLoader. When the loader finishes, it passes the
 * loader to the fragment's state handling and hides the progress dialog.
 */
package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import kz.garravan.domain.loader.InviteActionLoader;

class InviteActionLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final InvitesFragment fragment;

    InviteActionLoaderCallbacks(InvitesFragment invitesFragment) {
        this.fragment = invitesFragment;
    }

    /**
     * The result is only logged; the progress dialog is hidden whether the action succeeded or not.
     */
    public void handleResult(Loader loader, Boolean result) {
        Log.d(InvitesFragment.TAG, "onLoadFinished result=" + result);
        fragment.handleLoaderState(loader);
        fragment.hideProgressDialog();
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        long eventId = bundle.getLong("event_id");
        long inviteId = bundle.getLong("invite_id");
        // The loader id picks the action: 2 sends "OK" and 3 sends "REJECT"; any other id yields
        // no loader.
        switch (i) {
            case 2:
                return new InviteActionLoader(fragment.getActivity(), inviteId, eventId, "OK");
            case 3:
                return new InviteActionLoader(fragment.getActivity(), inviteId, eventId, "REJECT");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        handleResult(loader, (Boolean) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
