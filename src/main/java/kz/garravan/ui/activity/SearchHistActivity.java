/*
 * Shows the search history in a SearchHistoryFragment under an up-enabled toolbar with an
 * uppercase title. Every onCreate, including one after recreation, replaces the content with a new
 * fragment.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;

import kz.garravan.R;
import kz.garravan.ui.fragment.SearchHistoryFragment;
import kz.garravan.util.AppUtils;

public class SearchHistActivity extends AbstractNavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_top);
        setupToolbar();

        AppUtils.setUppercaseTitle(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SearchHistoryFragment fragment = new SearchHistoryFragment();
        getSupportFragmentManager().beginTransaction().replace(
                R.id.content, fragment).commit();
    }

}
