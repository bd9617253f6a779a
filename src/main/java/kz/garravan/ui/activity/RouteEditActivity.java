/*
 * Runs route editing in two steps: a map fragment first, then an info fragment reached once a
 * route is selected. The activity's own intent extras hold the shared state. The chosen or changed
 * route is stored there under "route", and each fragment gets those extras as its arguments. The
 * title depends on whether a "route_id" extra is present.
 */
package kz.garravan.ui.activity;

import android.os.Bundle;

import kz.garravan.R;
import kz.garravan.domain.model.Route;
import kz.garravan.ui.fragment.RouteCallbacks;
import kz.garravan.ui.fragment.RouteEditInfoFragment;
import kz.garravan.ui.fragment.RouteEditMapFragment;
import kz.garravan.ui.fragment.RouteSelectListener;
import kz.garravan.util.AppUtils;

public class RouteEditActivity extends AbstractNavigationActivity implements RouteCallbacks, RouteSelectListener {

    private static final String TAG = RouteEditActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_top);
        setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().hasExtra("route_id")) {
            setTitle(R.string.title_activity_route_edit);
        } else {
            setTitle(R.string.title_activity_route_new);
        }

        AppUtils.setUppercaseTitle(this);

        // After recreation the fragment manager restores the existing fragment, so a new map
        // fragment is added only on a fresh start.
        if (savedInstanceState != null) return;
        RouteEditMapFragment f = new RouteEditMapFragment();
        f.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction().replace(
                R.id.content, f).commit();

    }


    @Override
    public void onRouteSelected(Route route) {

        // If a route is already in the intent, only the start and end names, marks and coordinates
        // are copied onto it, and its other fields stay. Otherwise the selected route is stored as
        // it is.
        if (getIntent().hasExtra("route")) {
            Route newRoute = getIntent().getParcelableExtra("route");
            newRoute.setStartpointName(route.getStartpointName());
            newRoute.setStartpointMark(route.getStartpointMark());
            newRoute.setEndpointName(route.getEndpointName());
            newRoute.setEndpointMark(route.getEndpointMark());

            newRoute.setStartpointx(route.getStartpointx());
            newRoute.setStartpointy(route.getStartpointy());
            newRoute.setEndpointx(route.getEndpointx());
            newRoute.setEndpointy(route.getEndpointy());

            getIntent().putExtra("route", newRoute);
        } else {
            getIntent().putExtra("route", route);
        }

        RouteEditInfoFragment f = new RouteEditInfoFragment();
        f.setArguments(getIntent().getExtras());
        // Added to the back stack, so Back returns from the info step to the map step.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).addToBackStack(null).commit();
    }

    @Override
    public void onRouteChanged(Route route) {
        // Keeps the latest edit in the intent, so extras read from it later include this route.
        getIntent().putExtra("route", route);
    }
}
