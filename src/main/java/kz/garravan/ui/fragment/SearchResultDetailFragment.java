/*
 * Shows one search result's route on a map, together with the route of the newest saved search.
 * Once the map is available on resume, the result loader starts. When it delivers a row, blue A/B
 * markers are added and the search-history loader starts. The first history row adds red A/B
 * markers and moves the camera to fit every point collected in a shared bounds builder. The result
 * id comes from the fragment arguments. The map fragment is created in onCreate and placed into
 * R.id.map in onViewCreated.
 */
package kz.garravan.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import kz.garravan.R;
import kz.garravan.provider.SearchHistContract;
import kz.garravan.provider.SearchResultsContract;

public class SearchResultDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private static final String TAG = SearchResultDetailFragment.class.getSimpleName();
    private long searchResultId;

    private GoogleMap map;
    /**
     * Collects every marker position from both loaders. The camera fit in showSearchHistory is
     * built from it, so the result's points are already included by the time history arrives.
     */
    private LatLngBounds.Builder bounds = new LatLngBounds.Builder();

    private SupportMapFragment mapFragment;

    /**
     * Gets the map lazily from the child map fragment and starts loading only once a map exists.
     * While getMap returns null, the next onResume tries again. initLoader with an existing id
     * reuses that loader.
     */
    private void ensureMap() {
        if (map == null) {
            map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
            if (map != null) {
                startLoader();
            }
        }
    }

    private void startLoader() {
        getLoaderManager().initLoader(LOADER_SEARCH_RESULT, null, this);
    }

    /**
     * Reads names and coordinates by column name from the row where dispatchLoadResult has
     * positioned the cursor. The x column becomes latitude and the y column becomes longitude. map
     * is non-null here because loading only starts after ensureMap found a map.
     */
    public void showSearchResult(Cursor cursor) {
        Log.d(TAG, "onSearchResultQueryComplete");
        Log.d(TAG, "onSearchResultQueryComplete resultId=" + cursor.getString(0));
        String startPointName = cursor.getString(cursor.getColumnIndex("start_point_name"));
        double startPointX = cursor.getDouble(cursor.getColumnIndex("start_point_x"));
        double startPointY = cursor.getDouble(cursor.getColumnIndex("start_point_y"));
        String endPointName = cursor.getString(cursor.getColumnIndex("end_point_name"));
        double endPointX = cursor.getDouble(cursor.getColumnIndex("end_point_x"));
        double endPointY = cursor.getDouble(cursor.getColumnIndex("end_point_y"));
        final LatLng startLatLng = new LatLng(startPointX, startPointY);
        final LatLng endLatLng = new LatLng(endPointX, endPointY);
        bounds.include(startLatLng);
        bounds.include(endLatLng);
        map.addMarker(new MarkerOptions()
                .position(startLatLng)
                .title(getString(R.string.point_a))
                .snippet(startPointName)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_a_blue))
                .anchor(0.3F, 1.0F));
        map.addMarker(new MarkerOptions()
                .position(endLatLng)
                .snippet(endPointName)
                .title(getString(R.string.point_b))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_b_blue))
                .anchor(0.3F, 1.0F));
        map.setMyLocationEnabled(true);
    }

    private static final int LOADER_SEARCH_RESULT = 0;
    private static final int LOADER_SEARCH_HIST = 1;

    /**
     * Routes a finished cursor by loader id. An empty cursor (moveToFirst false) is ignored. So
     * with no matching result the history loader never starts and the camera never moves, and with
     * empty history the result markers stay but the camera is not fitted.
     */
    public void dispatchLoadResult(Loader loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished ID=" + loader.getId() + " Count=" + cursor.getCount());
        if (cursor.moveToFirst()) {
            switch (loader.getId()) {
                case LOADER_SEARCH_RESULT:
                    showSearchResult(cursor);
                    // search history is loaded only after the result itself
                    getLoaderManager().initLoader(LOADER_SEARCH_HIST, null, this);
                    break;
                case LOADER_SEARCH_HIST:
                    showSearchHistory(cursor);
                    break;
                default:
                    break;
            }
        }
    }

    public void showSearchHistory(Cursor cursor) {
        Log.d(TAG, "onSearchHistQueryComplete");
        // History columns are looked up in upper case, unlike the lower-case result columns.
        String startPointName = cursor.getString(cursor.getColumnIndex("START_POINT_NAME"));
        double startPointX = cursor.getDouble(cursor.getColumnIndex("START_POINT_X"));
        double startPointY = cursor.getDouble(cursor.getColumnIndex("START_POINT_Y"));
        String endPointName = cursor.getString(cursor.getColumnIndex("END_POINT_NAME"));
        double endPointX = cursor.getDouble(cursor.getColumnIndex("END_POINT_X"));
        double endPointY = cursor.getDouble(cursor.getColumnIndex("END_POINT_Y"));
        // The red markers need both names to be non-empty; otherwise the bounds hold only the
        // result's two points.
        if (!TextUtils.isEmpty(startPointName) && !TextUtils.isEmpty(endPointName)) {
            final LatLng startLatLng = new LatLng(startPointX, startPointY);
            final LatLng endLatLng = new LatLng(endPointX, endPointY);
            bounds.include(startLatLng);
            bounds.include(endLatLng);
            map.addMarker(
                    new MarkerOptions()
                            .position(startLatLng)
                            .title(getString(R.string.point_a))
                            .snippet(startPointName)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_a_red))
                            .anchor(0.3F, 1.0F));
            map.addMarker(
                    new MarkerOptions()
                            .position(endLatLng)
                            .snippet(endPointName)
                            .title(getString(R.string.point_b))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_b_red))
                            .anchor(0.3F, 1.0F));
        }
        // Fits the camera to every included point with 200 px padding. This runs even when the
        // history row had empty names, so the view still frames the result's A and B.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 200));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapFragment = SupportMapFragment.newInstance();
        Bundle args = getArguments();
        // Without arguments the id is -1, and the result loader then builds its URI from "-1".
        searchResultId = args != null ? args.getLong("search_result_id") : -1L;
        Log.d(TAG, "Search Result ID = " + searchResultId);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER_SEARCH_RESULT:
                // Result query by the id passed in the arguments; showSearchResult reads only the
                // first row.
                Uri uri = SearchResultsContract.buildSearchResultsUri(String.valueOf(searchResultId));
                cursorLoader = new CursorLoader(getActivity(), uri, null, null, null, null);
                break;
            case LOADER_SEARCH_HIST:
                // Newest history row first, since showSearchHistory reads only that row.
                cursorLoader = new CursorLoader(getActivity(), SearchHistContract.searchHistUri, null, null, null, "search_hist._id DESC");
                break;
            default:
                break;
        }
        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_search_result_detail, container, false);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        dispatchLoadResult(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        ensureMap();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Places the map fragment created in onCreate into the layout's map container, where
        // ensureMap later finds it by R.id.map.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.map, mapFragment)
                .commit();
    }
}
