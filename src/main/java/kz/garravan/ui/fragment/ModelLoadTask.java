/*
 * Loads a brand's models off the UI thread and pushes them into ModelListFragment. doInBackground
 * asks UserDataClient for the models of fragment.brandId, keeping the list and noting a 401
 * response. onPostExecute then clears the fragment's loadTask so another load may start, hides the
 * progress indicators, and either finishes the activity with result 401, fills the adapter, or
 * shows a load error toast.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.remote.UserDataClient;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class ModelLoadTask extends AsyncTask<Long, Object, Boolean> {

    private List models;
    private boolean unauthorized = false;
    final ModelListFragment fragment;

    public ModelLoadTask(ModelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        return fetchModels(params);
    }

    /**
     * The varargs are not read; the brand id comes from the fragment. Each failure leaves models
     * null and returns false.
     */
    protected Boolean fetchModels(Long... params) {
        Boolean result = false;

        try {
            UserDataClient client = new UserDataClient(fragment.getActivity().getApplicationContext());
            this.models = client.getModels(fragment.brandId);
            result = true;
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) this.unauthorized = true;
            result = false;
            e.printStackTrace();
        } catch (RuntimeException e) {
            result = false;
            e.printStackTrace();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        fragment.setRefreshing(true);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean b) {
        handleResult(b);
    }

    protected void handleResult(Boolean b) {
        super.onPostExecute(b);
        fragment.loadTask = null;
        fragment.progressBar.setVisibility(View.INVISIBLE);
        fragment.setRefreshing(false);
        Activity activity = fragment.getActivity();
        // An unauthorized response takes precedence over the other outcomes and closes the
        // activity with result code 401.
        if (unauthorized) {
            if (activity != null) {
                activity.setResult(401);
                activity.finish();
            }
        } else if (b & this.models != null) {
            fragment.adapter.setItems(models);
            // An empty list hides the content area; any items show it.
            if (models.size() == 0) {
                fragment.hideContent();
            } else {
                fragment.showContent();
            }
        } else if (activity != null) {
            Toast.makeText(activity, R.string.http_load_error, Toast.LENGTH_LONG).show();
        }
    }
}
