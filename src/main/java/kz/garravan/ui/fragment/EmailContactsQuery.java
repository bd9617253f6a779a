/*
 * Column projection for the contacts e-mail query; ContactsLoaderCallbacks reads only column 0,
 * the address.
 */
package kz.garravan.ui.fragment;

import android.provider.ContactsContract;

interface EmailContactsQuery {
    String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Email.ADDRESS,
            ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
    };
}
