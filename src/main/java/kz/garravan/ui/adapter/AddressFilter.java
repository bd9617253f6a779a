/*
 * Turns typed text into address suggestions for AddressAdapter. performFiltering queries the
 * geocoder and parses the reply with GeoHelper; publishResults then hands the list to the adapter
 * on the UI thread. convertResultToString supplies the text put into the field when a suggestion
 * is picked. The filter keeps no state beyond the adapter it serves.
 */
package kz.garravan.ui.adapter;

import android.util.Log;
import android.widget.Filter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.YAddress;
import kz.garravan.util.GeoHelper;

/**
 * Forward-geocodes the typed text through the geocoder URL from resources and hands the addresses,
 * with their coordinates, to the adapter.
 */
class AddressFilter extends Filter {
    final AddressAdapter adapter;

    AddressFilter(AddressAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Runs on the filter's worker thread. Network and JSON errors give no results.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // Null or empty text returns a count of 0 without any request, which publishResults turns
        // into an invalidated list.
        if (constraint == null || constraint.length() == 0) {
            return results;
        }
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(adapter.getContext().getString(R.string.yandex_geocode_url));
            sb.append("?format=json");
            // At most five addresses are asked for per query.
            sb.append("&results=5");
            // The text is URL-encoded as UTF-8, so for example a typed space becomes "+" and
            // non-Latin letters become percent escapes.
            sb.append("&geocode=" + URLEncoder.encode(constraint.toString(), "utf8"));
            conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
            List addresses = GeoHelper.parseAddressesWithCoordinates(new JSONObject(jsonResults.toString()));
            results.values = addresses;
            results.count = addresses.size();
        } catch (IOException e) {
            Log.e(AddressAdapter.TAG, "Error connecting to the geocoder", e);
        } catch (JSONException e) {
            Log.e(AddressAdapter.TAG, "Cannot process JSON results", e);
        } finally {
            // This runs on success and after either caught error, and is skipped when no
            // connection object was created.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // results.values is read only when count is positive; otherwise the adapter's old items
        // stay and the list is only marked invalid.
        if (results != null && results.count > 0) {
            adapter.setItems((List) results.values);
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // The cast holds because the adapter's items are the YAddress objects that GeoHelper
        // produced in performFiltering.
        return ((YAddress) resultValue).getText();
    }
}
