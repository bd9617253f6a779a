/*
 * Settings screen built from a preference XML, covering logout, the app version and the contacts
 * sync switch. onActivityCreated reads the signed-in account and connects the logout and sync
 * preferences to their listeners, so those preferences are only live after it runs. Turning sync
 * on may first request the contacts permissions. The answer comes back through
 * onRequestPermissionsResult, which replays the switch change. Option-menu handlers cover
 * maintenance actions and toggles for Picasso logging and indicators.
 */
package kz.garravan.ui.fragment;

import android.Manifest;
import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.squareup.picasso.Picasso;

import kz.garravan.R;
import kz.garravan.account.AccountHelper;
import kz.garravan.service.SyncRestService;
import kz.garravan.util.AppUtils;
import kz.garravan.util.PermissionUtils;

public class SettingsFragment extends PreferenceFragment {

    final static String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Index 0 is the read permission and index 1 the write permission. Both are requested
     * together, and both must be granted before contacts sync can be switched on.
     */
    static String[] contactPermissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};


    private SwitchPreference syncContactsPreference;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setHasOptionsMenu(false);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Preference logout = findPreference("account_logout");

        // Assumes an account exists. Its name becomes the logout summary, and the same account is
        // given to the sync listener.
        Account account = AccountHelper.getAccount(getActivity());
        logout.setSummary(account.name);
        logout.setOnPreferenceClickListener(new LogoutClickListener(this));

        findPreference("info_version").setSummary(
                getString(R.string.app_version_format, AppUtils.getAppVersionName(getActivity()), 135));

        syncContactsPreference = (SwitchPreference) findPreference("sync_contacts");
        // The switch mirrors the system sync-automatically flag for the contacts authority, not a
        // stored preference. It is re-read each time the activity is created, so changes made in
        // system settings show up.
        syncContactsPreference.setChecked(ContentResolver.getSyncAutomatically(account, "com.android.contacts"));
        syncContactsPreference.setOnPreferenceChangeListener(new SyncContactsChangeListener(this, account));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_settings, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean picassoLoggingOn = Picasso.with(getActivity()).isLoggingEnabled();
        boolean picassoIndicatorsOn = Picasso.with(getActivity()).areIndicatorsEnabled();

        // Each pair shows only the item that would change the current state. For example, with
        // Picasso logging on, only the disable item is visible.
        menu.findItem(R.id.menu_picasso_log_enable).setVisible(!picassoLoggingOn);
        menu.findItem(R.id.menu_picasso_log_disable).setVisible(picassoLoggingOn);

        menu.findItem(R.id.menu_picasso_indicators_enable).setVisible(!picassoIndicatorsOn);
        menu.findItem(R.id.menu_picasso_indicators_disable).setVisible(picassoIndicatorsOn);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every item handled here. Only unrecognized items take the superclass
        // result.
        boolean handeld = true;

        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
            case R.id.menu_reset_tips:
                // Removes six stored flags so that code reading them finds them absent again. Each
                // removal is a separate synchronous commit.
                pm.edit().remove("navigation_drawer_learned").commit();
                pm.edit().remove("fix_help_learned").commit();
                pm.edit().remove("navigation_help_learned").commit();
                pm.edit().remove("refresh_help_learned").commit();
                pm.edit().remove("route_start_help_learned").commit();
                pm.edit().remove("location_help_learned").commit();
                break;
            case R.id.menu_backup_db:
                // Both maintenance actions are carried out in SyncRestService, started with
                // intents built by its factory methods.
                getActivity().startService(SyncRestService.backupDbIntent(getActivity(), getActivity().getClass(), ""));
                break;
            case R.id.menu_clear_cashe:
                getActivity().startService(SyncRestService.clearCacheIntent(getActivity(), null, ""));
                break;
            case R.id.menu_picasso_indicators_enable:
                Picasso.with(getActivity()).setIndicatorsEnabled(true);
                break;
            case R.id.menu_picasso_indicators_disable:
                Picasso.with(getActivity()).setIndicatorsEnabled(false);
                break;
            case R.id.menu_picasso_log_enable:
                Picasso.with(getActivity()).setLoggingEnabled(true);
                break;
            case R.id.menu_picasso_log_disable:
                Picasso.with(getActivity()).setLoggingEnabled(false);
                break;
            default:
                handeld = super.onOptionsItemSelected(item);
                break;
        }
        return handeld;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode. Any child screen that finishes with 401 makes
        // this activity finish with 401 as well, passing the code up the chain.
        switch (resultCode) {
            case 401:
                getActivity().setResult(401);
                getActivity().finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    final void requestContactsPermission() {
        // If the system wants a rationale for either permission, an indefinite snackbar explains
        // it and its OK action retries through PermissionRetryListener. Otherwise the request is
        // made at once.
        if (shouldShowRequestPermissionRationale(contactPermissions[0]) ||
                shouldShowRequestPermissionRationale(contactPermissions[1])) {
            final View.OnClickListener listener = new PermissionRetryListener(this);
            Snackbar.make(getView(), R.string.permission_contacts_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, listener).show();
        } else {
            requestPermissions(contactPermissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode=" + requestCode);
        if (requestCode == 1) {
            // On grant the switch goes on through its change listener, which turns the system sync
            // on; on denial it stays off and a short message is shown.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // setChecked does not call change listeners, so the listener is called directly
                // and its return value decides the switch state. With the permissions now granted,
                // it enables sync and returns true only if that took effect.
                syncContactsPreference.setChecked(syncContactsPreference.getOnPreferenceChangeListener()
                        .onPreferenceChange(syncContactsPreference, true));
            } else {
                Snackbar.make(getView(), R.string.permission_contacts_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
