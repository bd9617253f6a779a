/*
 * Loads the current user's profile row through a CursorLoader and passes its photo to the tracking
 * fragment's adapter. The URI is built from mMyUserId when the loader is created. Each finished
 * load stores the photo_3 column in mMyPhoto before giving it to the adapter, so both always hold
 * the same value.
 */
package kz.garravan.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import kz.garravan.provider.ProfilesContract;

class PhotoLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final BaseTrackingFragment fragment;

    PhotoLoaderCallbacks(BaseTrackingFragment fragment) {
        this.fragment = fragment;
    }

    public void bindPhoto(Loader loader, Cursor cursor) {
        // An empty cursor leaves mMyPhoto and the adapter unchanged.
        if (cursor.moveToFirst()) {
            // Only the first row is read. If the photo_3 column is absent, getColumnIndex returns
            // -1 and getString fails.
            fragment.mMyPhoto = cursor.getString(cursor.getColumnIndex("photo_3"));
            fragment.mAdapter.setUserPhoto(fragment.mMyPhoto);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // A null projection, selection and sort order return every column of the user's profile
        // row.
        return new CursorLoader(fragment.getActivity(), ProfilesContract.profileUriForUser(fragment.mMyUserId), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        bindPhoto(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
