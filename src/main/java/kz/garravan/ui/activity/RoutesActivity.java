/*
 * Shows the routes screen inside the drawer layout. It has a tabbed ViewPager of route lists and a
 * floating button that opens route creation. onCreate picks the drawer item, inflates the layout
 * and then looks up the views.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import kz.garravan.R;
import kz.garravan.util.IntentNavigator;

public class RoutesActivity extends MainDrawerActivity implements View.OnClickListener {
    static final String TAG = RoutesActivity.class.getSimpleName();

    private RoutesPagerAdapter adapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager pager;
    private TabLayout tabLayout;
    AppBarLayout appBar;
    private FloatingActionButton fab;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void setupScreen() {
        super.setupScreen();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        appBar = (AppBarLayout) findViewById(R.id.appbar);

        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter is given both this activity and the support fragment manager.
        adapter = new RoutesPagerAdapter(this, getSupportFragmentManager(), this);
        pager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Builds the tabs from the adapter's pages, so a tab is added only for a page the adapter
        // provides.
        tabLayout.setupWithViewPager(pager);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

    }

    /**
     * Only the fab registers this listener, so every click means starting a new route.
     */
    @Override
    public void onClick(View v) {
        IntentNavigator.openRouteCreate(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Item 2 is set before super.onCreate runs, so the superclass's onCreate already sees it.
        setSelectedItem(2);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_routes);

        // Called after setContentView, because setupScreen looks up views.
        setupScreen();
    }
}
