package kz.garravan.ui.fragment;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

class ProfileContentObserver extends ContentObserver {


	final ProfileFragment owner;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    ProfileContentObserver(ProfileFragment owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    /**
     * Reloads from cache only when the fragment is attached, no loader is running and the profile
     * is the own one. Changes to other users' profiles never trigger a reload.
     */
    @Override
    public void onChange(boolean selfChange) {
        // Avoid loader conflicts by only kicking off the loader if it's otherwise idle.
        if (owner.getActivity() != null && !owner.getLoaderManager().hasRunningLoaders() && owner.isCurrentUser) {
            Log.d(ProfileFragment.TAG, "onChange selfChange = " + selfChange + " userId=" + owner.userId);
            Bundle args = new Bundle();
            args.putBoolean("from_cashe", true);
            owner.getLoaderManager().restartLoader(0, args, owner);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // ContentObserver's default forwards to onChange(boolean), so the reload above still
        // happens on this path.
        super.onChange(selfChange, uri);
        Log.d(ProfileFragment.TAG, "onChange selfChange = " + selfChange + " uri=" + uri + " userId=" + owner.userId);
    }

}
