package kz.garravan.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;

import kz.garravan.R;
import kz.garravan.domain.loader.ProfileLoader2;
import kz.garravan.domain.model.Profile;

/**
 * Provides callbacks and handlers for Loader system. Handles final result of
 * the loader.
 */
class ProfileLoaderCallbacks implements LoaderManager.LoaderCallbacks<Profile> {
    /** The owner. */
    final BaseFragment owner;

    /**
     * Instantiates a new profile loader callbacks.
     *
     * @param baseFragment
     *            the base fragment
     */
    ProfileLoaderCallbacks(BaseFragment baseFragment) {
        this.owner = baseFragment;
    }

    /**
     * Handler of {@link Profile} was loaded.
     * 
     * @param loader
     *            the loader
     * @param profile
     *            the profile
     */
    @Override
    public void onLoadFinished(Loader<Profile> loader, Profile profile) {
        // A null profile is treated as a failed authorization, and only an error dialog is shown.
        if (profile != null) {
            // Surname comes first. trim drops the edge space when one part is empty, e.g. "" + " "
            // + "Ann" becomes "Ann".
            String title = profile.getSurname() + " " + profile.getName();
            title = title.trim();
            owner.onProfileLoaded(profile.getUserId(), title);
        } else {
            (new AlertDialog.Builder(owner.getActivity()))
                    .setMessage(R.string.autorization_error).show();
        }
    }

    /**
     * Creates new {@link ProfileLoader2}.
     * 
     * @param loaderId
     *            the loader id
     * @param bundle
     *            the bundle
     * @return the loader<profile>
     */
    @Override
    public Loader<Profile> onCreateLoader(int loaderId, Bundle bundle) {
        // The spinner is switched on when the loader is created, before any profile has been
        // loaded.
        owner.callbacks.setProgressVisible(true);
        // getServerToken() is passed as the second argument. The login flows in this package store
        // the server token there through setServerToken.
        return new ProfileLoader2(owner.getActivity(), owner.getServerToken(), true);
    }

    @Override
    public void onLoaderReset(Loader<Profile> loader) {
        // not to be in use
    }
}
