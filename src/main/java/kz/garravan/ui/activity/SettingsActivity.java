/*
 * Shows the settings screen under an up-enabled toolbar with an uppercase title. The settings
 * fragment is added through the platform getFragmentManager, not the support one, so it is a
 * platform fragment.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;

import kz.garravan.R;
import kz.garravan.ui.fragment.SettingsFragment;
import kz.garravan.util.AppUtils;

public class SettingsActivity extends AbstractNavigationActivity {
    protected static final String TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_top);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppUtils.setUppercaseTitle(this);
        getFragmentManager().beginTransaction().replace(
                R.id.content, new SettingsFragment()).commit();
    }

}
