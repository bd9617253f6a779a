/*
 * Loads the locations of one region on a background thread and applies them to a
 * RegionListFragment. doInBackground passes the region id to loadRegions, which stores the list
 * and any 401 response in fields. showResult then reads those fields on the UI thread. An
 * unauthorized response finishes the host activity with result 401, a successful load fills the
 * adapter, and any other outcome shows an error toast.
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

public class RegionLoadTask extends AsyncTask {
	
	final RegionListFragment fragment;
	private List regions;
	/**
	 * Set only by a 401 client error; in showResult it takes precedence over the load result.
	 */
	private boolean unauthorized = false;
	
	public RegionLoadTask(RegionListFragment fragment) {
		this.fragment = fragment;
	}
	
	protected Boolean loadRegions(Long... params) {
		boolean success = Boolean.FALSE;
		try {
			// getActivity() is called on the background thread, so the fragment must still be
			// attached here.
			UserDataClient client = new UserDataClient(fragment.getActivity().getApplicationContext());
			// params[0] is the region id that was passed to execute.
			regions = client.getRegions(params[0]);
			success = Boolean.TRUE;
        } catch (HttpClientErrorException e) {
        	// Remember an unauthorized response
        	if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
        		unauthorized = true;
        	}
        	// On any exception, success stays false and regions keeps its previous value.
        	e.printStackTrace();
        } catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/** Shows the loading result with a toast or no results view */
    protected void showResult(Boolean result) {
        super.onPostExecute(result);
        // The fragment may have been detached while loading; in that case its views are left
        // alone.
        if (fragment.getActivity() == null) {
        	return;
        }
        fragment.progressBar.setVisibility(View.INVISIBLE);
        fragment.setRefreshing(false);
        if (unauthorized) {
        	fragment.getActivity().setResult(401);
        	fragment.getActivity().finish();
        } else if (result & regions != null) {
            fragment.adapter.setItems(regions);
            if (regions.size() == 0) {
            	fragment.hideContent();
            } else {
            	fragment.showContent();
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.http_load_error, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
	protected Object doInBackground(Object[] params) {
		return loadRegions((Long[]) params);
	}
    
    @Override
	protected void onPostExecute(Object result) {
		showResult((Boolean) result);
	}
	
	@Override
	protected void onPreExecute() {
		// Turns the refresh indicator on before the background work starts, including for the
		// first load.
		fragment.setRefreshing(true);
		super.onPreExecute();
	}
}
