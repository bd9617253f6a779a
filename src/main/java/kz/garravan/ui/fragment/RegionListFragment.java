/*
 * Lists the locations loaded for one region id and reports the tapped one to the host activity.
 * The region id comes from the newInstance arguments. RegionLoadTask fetches the list when the
 * activity is created and on each pull-to-refresh, and fills the adapter made in onViewCreated.
 * The host must implement RegionSelectListener; it is stored in a static field shared by all
 * instances and reset to a no-op on detach.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import kz.garravan.R;
import kz.garravan.domain.model.Location;
import kz.garravan.ui.adapter.LocationAdapter;

public class RegionListFragment extends AppBarSwipeFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Static, so the most recently attached host receives selections from every instance.
	 */
	protected static RegionSelectListener regionListener = new NullRegionSelectListener();
	
	ProgressBar progressBar;
	LocationAdapter adapter;
	private long regionId;

	public static RegionListFragment newInstance(long regionId) {
		RegionListFragment fragment = new RegionListFragment();
		Bundle args = new Bundle();
		args.putLong("region_id", regionId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The progress bar shows and the content stays hidden until the task's result arrives.
		progressBar.setVisibility(View.VISIBLE);
		hideContent();
		// The single-element array becomes params[0] in RegionLoadTask.loadRegions.
		new RegionLoadTask(this).execute(new Long[]{regionId});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast when the host cannot receive region selections.
		if (!(activity instanceof RegionSelectListener)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
		regionListener = (RegionSelectListener) activity;
	}

	@Override
	public void onDetach() {
		// Reset only while the static listener still points at this fragment's activity, so a
		// listener set by another attach is kept.
		if (regionListener == getActivity()) {
			regionListener = new NullRegionSelectListener();
		}
		super.onDetach();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give region id 0.
        regionId = getArguments() != null ? getArguments().getLong("region_id") : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_regions, container, false);
    }

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Passes the fragment's own region id together with the Location at the tapped position.
		regionListener.onRegionSelected(regionId, (Location) adapter.getItem(position));
	}

	@Override
	public void onRefresh() {
		// The spinner shows at once; RegionLoadTask clears it when its result arrives.
		setRefreshing(true);
		new RegionLoadTask(this).execute(new Long[]{regionId});
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		// Hidden here; onActivityCreated shows it once loading starts.
		progressBar.setVisibility(View.INVISIBLE);
        getListView().setOnItemClickListener(this);
        getListView().setFastScrollEnabled(true);
        
        // The adapter is made only once per fragment instance, so a recreated view reuses the
        // items already loaded.
        if (adapter == null) {
        	adapter = new LocationAdapter(getActivity(), new ArrayList<Location>());
        	setListAdapter(adapter);
        }
	}

	@Override
	protected void onSyncSuccess(String action, Bundle resultData) {}

	@Override
	protected void onSyncFailure(String resultAction, Bundle resultData) {}
}
