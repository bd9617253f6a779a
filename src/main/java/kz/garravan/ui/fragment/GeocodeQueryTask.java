/*
 * Reverse-geocodes a tapped map point off the main thread and writes the first address found into
 * the picker's search box. onPreExecute switches the accept action to a progress view.
 * doInBackground sends an HTTP GET to the fragment's geocodeUrl and parses the JSON reply with
 * GeoHelper. onPostExecute ends the progress state and applies the result. The single parameter is
 * the query string built in the fragment's onMapClick.
 */
package kz.garravan.ui.fragment;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import kz.garravan.domain.model.YAddress;
import kz.garravan.util.GeoHelper;

import org.json.JSONException;
import org.json.JSONObject;

class GeocodeQueryTask extends AsyncTask<String, Void, List> {
    final LocationPickerFragment fragment;

    GeocodeQueryTask(LocationPickerFragment locationPickerFragment) {
        this.fragment = locationPickerFragment;
    }

    protected List requestGeocode(String... params) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // Query example: for the parameter "76.95,43.25" the URL becomes
            // geocodeUrl?format=json&results=1&geocode=76.95%2C43.25, since URLEncoder escapes the
            // comma.
            StringBuilder sb = new StringBuilder(fragment.geocodeUrl);
            sb.append("?format=json");
            sb.append("&results=1");
            sb.append("&geocode=" + URLEncoder.encode(params[0], "utf8"));
            URL url = new URL(sb.toString());
            Log.d(LocationPickerFragment.TAG, url.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads the body in 1024-char chunks until the end of the stream; read returns how
            // many chars it filled, so only that many are appended.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LocationPickerFragment.TAG, "Error processing Places API URL", e);
            return null;
        } catch (IOException e) {
            Log.e(LocationPickerFragment.TAG, "Error connecting to Places API", e);
            return null;
        } finally {
            if (conn != null) {
                // This runs on every exit path, including the early null returns from the catch
                // blocks above.
                conn.disconnect();
            }
        }
        // Create a JSON object hierarchy from the results
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonResults.toString());
            // Extract the addresses from the results
            return GeoHelper.parseAddresses(jsonObj);
        } catch (JSONException e) {
            Log.e(LocationPickerFragment.TAG, "Cannot process JSON results", e);
        }
        // A null result means the request or the JSON parsing failed; onAddressesFetched logs it
        // as not found and leaves the text alone.
        return null;
    }

    protected void onAddressesFetched(List result) {
        super.onPostExecute(result);
        fragment.setRefreshing(false);
        if (result != null) {
            Log.d(LocationPickerFragment.TAG, "Found " + result.size());
            // An empty list leaves the search text unchanged; only the first address is ever used.
            if (result.size() > 0) {
                YAddress address = (YAddress) result.get(0);
                fragment.setSearchText(address.getText());
            }
        } else {
            Log.d(LocationPickerFragment.TAG, "Not Found");
        }
    }

    @Override
    protected List doInBackground(String... params) {
        return requestGeocode(params);
    }

    @Override
    protected void onPostExecute(List result) {
        onAddressesFetched(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.setRefreshing(true);
    }
}
