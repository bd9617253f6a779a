/*
 * Picks a region in two levels and returns it to the caller. An entry with id 0 is remembered and
 * opens a list for its region id on the back stack. Any other id returns a Location whose id is
 * the chosen entry's and whose name is the remembered parent name, a comma and the chosen name.
 * For example, parent P and child C give "P, C". The result is set with code 110 and the activity
 * finishes.
 */
package kz.garravan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import kz.garravan.R;
import kz.garravan.domain.model.Location;
import kz.garravan.ui.fragment.RegionListFragment;
import kz.garravan.ui.fragment.RegionSelectListener;
import kz.garravan.util.AppUtils;

public class RegionsActivity extends AbstractNavigationActivity implements RegionSelectListener {

    private static final String logTag = RegionsActivity.class.getSimpleName();

    private Location selectedRegion;

    @Override
    public void onRegionSelected(long id, Location l) {

        Log.d(logTag, "onRegionSelect " + id);
        if (id == 0) {
            selectedRegion = l;
            getSupportFragmentManager().beginTransaction().replace(R.id.content, RegionListFragment.newInstance(l.getRegionId())).addToBackStack(null).commit();
        } else {
            // Depends on an id-0 selection having happened first to set selectedRegion.
            Location reg = new Location(l.getRegionId(), selectedRegion.getRegionName() + ", " + l.getRegionName());
            Intent intent = new Intent();
            intent.putExtra("region", reg);
            setResult(110, intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_top);

        setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.setUppercaseTitle(this);


        Fragment f = new RegionListFragment();
        // The first list gets the launching intent's extras as its arguments.
        f.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
    }

}
