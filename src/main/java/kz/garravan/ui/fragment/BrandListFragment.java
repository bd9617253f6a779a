/*
 * Shows a list of brands loaded in the background by LoadBrandsTask and reports a tapped brand to
 * the hosting activity through the static BrandSelectListener. onViewCreated finds the progress
 * bar and installs an empty BrandSectionAdapter, then onActivityCreated shows the progress bar and
 * starts the first load. LoadBrandsTask reads and writes this fragment's adapter, progressBar and
 * loadTask fields directly. A non-null loadTask keeps a second load from starting until the task
 * clears the field on completion.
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
import kz.garravan.domain.model.Brand;
import kz.garravan.ui.adapter.BrandSectionAdapter;

public class BrandListFragment extends AppBarSwipeFragment
    implements AdapterView.OnItemClickListener {

    /**
     * Created once with an empty list in onViewCreated; LoadBrandsTask replaces its items when a
     * load succeeds.
     */
    BrandSectionAdapter adapter;

    ProgressBar progressBar;

    /**
     * Non-null while a load is running; LoadBrandsTask sets it back to null when it finishes, so
     * new loads start only when none is pending.
     */
    LoadBrandsTask loadTask;

    /**
     * Static, so it is shared by all instances; it starts as a no-op, is set in onAttach and is
     * reset to a no-op in onDetach.
     */
    protected static BrandSelectListener listener = new NoOpBrandSelectListener();

    @Override
    protected void onSyncSuccess(String action, Bundle result) {
    }

    @Override
    protected void onSyncFailure(String action, Bundle result) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress bar stays visible and the content hidden until LoadBrandsTask hides the bar
        // and chooses between content and empty state.
        progressBar.setVisibility(View.VISIBLE);
        hideContent();

        if (loadTask == null) {
            loadTask = new LoadBrandsTask(this);
            loadTask.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement BrandSelectListener fails at attach time with
        // ClassCastException rather than on the first tap.
        if (activity instanceof BrandSelectListener) {
            listener = (BrandSelectListener) activity;
        } else {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        // Reset only if the shared listener is still this fragment's activity, so a listener set
        // by another attached instance is kept.
        if (listener == getActivity()) {
            listener = new NoOpBrandSelectListener();
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_brands, container, false);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes the adapter directly, and the cast expects every adapter item to be a
        // Brand.
        listener.onBrandSelected((Brand) adapter.getItem(position));
    }

    @Override
    public void onRefresh() {
        // The refresh indicator turns on even if a load is already running; that task turns it off
        // when it ends.
        setRefreshing(true);
        if (loadTask == null) {
            loadTask = new LoadBrandsTask(this);
            loadTask.execute();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Starts invisible; onActivityCreated, which runs afterwards, makes it visible for the
        // first load.
        progressBar.setVisibility(View.INVISIBLE);

        getListView().setOnItemClickListener(this);

        // Built only while adapter is null, so later calls on the same instance reuse the existing
        // adapter.
        if (adapter == null) {
            adapter = new BrandSectionAdapter(getActivity(), new ArrayList<Brand>());
            setListAdapter(adapter);
        }
    }
}
