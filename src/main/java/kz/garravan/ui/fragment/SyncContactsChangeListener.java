/*
 * Applies the contacts sync switch to the system sync-automatically setting for the given account
 * and the contacts authority. On Android M and later, turning sync on while either contacts
 * permission is missing asks for the permissions instead and rejects the change. SettingsFragment
 * replays the change once the permissions are granted.
 */
package kz.garravan.ui.fragment;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;

import kz.garravan.util.AppUtils;

class SyncContactsChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsFragment fragment;
    final Account account;

    SyncContactsChangeListener(SettingsFragment fragment, Account account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean value = (Boolean) newValue;
        // Enabling sync needs the contacts permissions first; the switch stays off until they are granted
        if (value && AppUtils.isMarshmallowOrLater() && (ContextCompat.checkSelfPermission(fragment.getContext(),
                SettingsFragment.contactPermissions[0]) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(fragment.getContext(), SettingsFragment.contactPermissions[1]) != PackageManager.PERMISSION_GRANTED)) {
            fragment.requestContactsPermission();
        } else {
            ContentResolver.setSyncAutomatically(account, "com.android.contacts", value);
            // The switch accepts its new state only if the system flag now matches it. For
            // example, if setting true did not take effect, the returned false keeps the switch
            // off.
            return ContentResolver.getSyncAutomatically(account, "com.android.contacts") == value;
        }
        return false;
    }
}
