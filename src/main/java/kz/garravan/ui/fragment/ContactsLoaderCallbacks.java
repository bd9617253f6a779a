package kz.garravan.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides callbacks and handlers for Loader system. Handles final result of
 * the loader.
 */
class ContactsLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final LoginFragment owner;

    ContactsLoaderCallbacks(LoginFragment owner) {
        this.owner = owner;
    }

    /**
     * The cursor is not closed here; it stays owned by the loader.
     */
    public void onEmailsLoaded(Loader loader, Cursor cursor) {
        List<String> emails = new ArrayList<String>();
        // On an empty cursor moveToFirst leaves it after the last row, so nothing is added and an
        // empty list is passed on.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // column 0 of the projection is the e-mail address
            emails.add(cursor.getString(0));
            cursor.moveToNext();
        }

        owner.showEmailSuggestions(emails);
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        // Returns data rows of all contacts whose MIME type is email. The type is bound through
        // "?" and no sort order is given.
        return new CursorLoader(owner.getActivity(),
                // Retrieve data rows of all contacts.
                ContactsContract.Data.CONTENT_URI,

                EmailContactsQuery.PROJECTION,

                // Select only email addresses.
                ContactsContract.Contacts.Data.MIMETYPE +
                        " = ?", new String[] { ContactsContract.CommonDataKinds.Email
                        .CONTENT_ITEM_TYPE},

                null);
    }

    /**
     * Email was loaded.
     * 
     * @param loader
     *            the loader
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onEmailsLoaded(loader, (Cursor)data);
    }

    /**
     * Nothing to release on reset.
     * 
     * @param loader
     *            the loader
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // to be not used
    }

}
