/*
 * Shows the models of one brand in a list. The brand id travels through the fragment arguments
 * from newInstance to onCreate, and a ModelLoadTask reads it, fetches the models and fills the
 * adapter created in onViewCreated. The loadTask field marks a load in flight: it is set when a
 * load starts and cleared by the task, so onActivityCreated and onRefresh never start a second
 * load while one runs. Item clicks go to the listener held in the static callbacks field, which is
 * the attached activity or a no-op between attachments.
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
import kz.garravan.domain.model.Model;
import kz.garravan.ui.adapter.ModelAdapter;

public class ModelListFragment extends AppBarSwipeFragment implements
        AdapterView.OnItemClickListener {

    ModelAdapter adapter;
    // No-op listener until an activity attaches.
    protected static ModelSelectionListener callbacks = new EmptyModelListener();

    long brandId;

    ProgressBar progressBar;
    ModelLoadTask loadTask;

    public static ModelListFragment newInstance(long brandId) {
        ModelListFragment fragment = new ModelListFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("brand_id", brandId);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // progressBar is looked up in onViewCreated, which runs before onActivityCreated, so it is
        // set by this point.
        progressBar.setVisibility(View.VISIBLE);
        hideContent();
        if (loadTask == null) {
            loadTask = new ModelLoadTask(this);
            loadTask.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof ModelSelectionListener))
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        callbacks = (ModelSelectionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = new EmptyModelListener();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the brand id is 0, and ModelLoadTask then asks the client for brand 0.
        brandId = getArguments() != null ? getArguments().getLong("brand_id") : 0;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_models, container, false);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        callbacks.onModelSelected((Model) adapter.getItem(position));
    }

    public void onRefresh() {
        setRefreshing(true);
        if (loadTask == null) {
            loadTask = new ModelLoadTask(this);
            loadTask.execute();
        }
    }

    @Override
    protected void onSyncFailure(String action, Bundle data) {
    }

    @Override
    protected void onSyncSuccess(String action, Bundle data) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
        getListView().setOnItemClickListener(this);
        // The adapter is created once per fragment instance, so a recreated view reuses the items
        // already loaded.
        if (adapter == null) {
            adapter = new ModelAdapter(getActivity(), new ArrayList());
            setListAdapter(adapter);
        }
    }
}
