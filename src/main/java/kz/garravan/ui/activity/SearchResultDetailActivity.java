/*
 * Shows one search result in a SearchResultDetailFragment, which gets the launching intent's
 * extras as its arguments. Every onCreate, including one after recreation, replaces the content
 * with a new fragment.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;

import kz.garravan.R;
import kz.garravan.ui.fragment.SearchResultDetailFragment;
import kz.garravan.util.AppUtils;

public class SearchResultDetailActivity extends AbstractNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_top);
        setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppUtils.setUppercaseTitle(this);

        SearchResultDetailFragment fragment = new SearchResultDetailFragment();
        fragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction().replace(
                R.id.content, fragment).commit();

    }


}
