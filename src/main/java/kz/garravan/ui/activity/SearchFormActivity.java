/*
 * Hosts the search form fragment and a simple or advanced mode switch. A submitted search opens
 * SearchResultsActivity with the query as an extra. The switch and the fragment stay in sync both
 * ways: flipping the switch shows or hides the advanced fields, and a mode change from the
 * fragment updates the switch without firing it back.
 */
package kz.garravan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import kz.garravan.R;
import kz.garravan.domain.model.SearchAdvanced;
import kz.garravan.domain.model.SearchSimple;
import kz.garravan.ui.fragment.SearchFormFragment;
import kz.garravan.ui.fragment.SearchListener;
import kz.garravan.ui.fragment.SearchResultsFragment;
import kz.garravan.util.AppPreferences;

public class SearchFormActivity extends AbstractNavigationActivity implements CompoundButton.OnCheckedChangeListener, SearchListener {
    private static final String TAG = SearchFormActivity.class.getSimpleName();

    private SwitchCompat modeSwitch;

    private void initViews() {

        modeSwitch = (SwitchCompat) findViewById(R.id.switch_mode);
        modeSwitch.setOnCheckedChangeListener(this);

        SearchFormFragment searchFormFragment = new SearchFormFragment();
        searchFormFragment.setArguments(getIntent().getExtras());

        // The launch extras pass straight to the form fragment as its arguments.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, searchFormFragment).commit();
    }


    @Override
    public void onAdvancedSearch(SearchAdvanced searchAdvanced) {
        // Removes the preference stored under SearchResultsFragment.TAG before each new search is
        // shown.
        AppPreferences.removePreferenceKey(this, SearchResultsFragment.TAG);
        Intent intent = new Intent();
        intent.putExtra("search_advanced", searchAdvanced);
        intent.setClass(this, SearchResultsActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing results activity is brought forward, the
        // activities above it are cleared, and it receives onNewIntent instead of a new instance
        // being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(
                R.anim.activity_fade_enter_sg,
                R.anim.activity_fade_exit_sg);
        // This form closes only when it was opened with extra_param_no_history, so Back from the
        // results then skips it.
        if (getIntent().hasExtra("extra_param_no_history")) {
            finish();
        }
    }

    @Override
    public void onSimpleSearch(SearchSimple searchSimple) {
        // The same flow as the advanced search, except the query goes under "search_simple".
        AppPreferences.removePreferenceKey(this, SearchResultsFragment.TAG);
        Intent intent = new Intent();
        intent.putExtra("search_simple", searchSimple);
        intent.setClass(this, SearchResultsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(
                R.anim.activity_fade_enter_sg,
                R.anim.activity_fade_exit_sg);
        if (getIntent().hasExtra("extra_param_no_history")) {
            finish();
        }
    }

    @Override
    public void onAdvancedModeChanged(boolean advancedModeSelected) {
        // During changing the event is fired.
        // We need to prevent firing
        modeSwitch.setOnCheckedChangeListener(null);

        if (advancedModeSelected) {
            modeSwitch.setText(R.string.search_type_advanced);
        } else {
            modeSwitch.setText(R.string.search_type_simple);
        }
        modeSwitch.setChecked(advancedModeSelected);

        modeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the up arrow with a clear icon from the appcompat resources.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_mtrl_alpha);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Null until the commit in initViews has run. The cast relies on R.id.content holding a
        // SearchFormFragment.
        SearchFormFragment fragment = (SearchFormFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null) {
            if (isChecked) {
                buttonView.setText(R.string.search_type_advanced);
                fragment.showAdvanced();
            } else {
                buttonView.setText(R.string.search_type_simple);
                fragment.hideAdvanced();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search_form);
        setupToolbar();
        initViews();
    }
}
