/*
 * Fetches the brand list for BrandListFragment off the UI thread and applies the result to the
 * fragment's views. onPreExecute turns the refresh indicator on. doInBackground calls
 * UserDataClient.getBrands and records success or a 401 response. onPostExecute hides the progress
 * UI, then either finishes the activity with an unauthorized result, fills the adapter, or shows a
 * load-error toast. The task clears fragment.loadTask when it completes.
 */
package kz.garravan.ui.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.remote.UserDataClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class LoadBrandsTask extends AsyncTask<Long, Void, Boolean> {

    final BrandListFragment fragment;

    /**
     * Written on the background thread and read in onBrandsLoaded; stays null if the fetch throws.
     */
    private List brands;
    private boolean unauthorized = false;

    public LoadBrandsTask(final BrandListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        return loadBrands(params);
    }

    /**
     * Every exception from building the client or fetching is caught and turned into false, so
     * doInBackground does not throw.
     */
    protected Boolean loadBrands(Long... id) {

        boolean loadSuccess;

        try {
            UserDataClient client = new UserDataClient(fragment.getActivity().getApplicationContext());
            brands = client.getBrands();
            loadSuccess = true;
        } catch (HttpClientErrorException e) {
            // Only HTTP 401 sets unauthorized; other client errors count as ordinary load
            // failures.
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                unauthorized = true;
            }
            e.printStackTrace();
            loadSuccess = false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            loadSuccess = false;
        } catch (Exception e) {
            e.printStackTrace();
            loadSuccess = false;
        }

        return loadSuccess;
    }

    protected void onPreExecute() {
        fragment.setRefreshing(true);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean loadSuccess) {
        onBrandsLoaded(loadSuccess);
    }

    protected void onBrandsLoaded(Boolean loadSuccess) {
        super.onPostExecute(loadSuccess);

        // Cleared before the activity check, so even a detached fragment ends up with no pending
        // task.
        fragment.loadTask = null;
        // If the fragment lost its activity during the load, no views are touched.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.progressBar.setVisibility(View.INVISIBLE);
        fragment.setRefreshing(false);

        // Unauthorized takes precedence: the activity returns 401 as its result code and closes.
        if (unauthorized) {
            fragment.getActivity().setResult(HttpStatus.UNAUTHORIZED.value());
            fragment.getActivity().finish();
        } else if (loadSuccess & (brands != null)) {
            fragment.adapter.setItems(brands);
            // An empty list still replaces the adapter items but hides the content area.
            if (brands.size() == 0)
                fragment.hideContent();
            else
                fragment.showContent();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.http_load_error, Toast.LENGTH_LONG).show();
        }
    }
}
