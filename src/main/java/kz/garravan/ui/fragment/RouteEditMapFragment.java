/*
 * Edits a route's two endpoints on a Google map: each endpoint has a name view with a click
 * listener, a marker and a mark edit field. With a route id argument, setUpMapIfNeeded, called
 * from onResume, starts a CursorLoader once the map exists, and showRouteFromCursor builds the
 * Route and places both markers. Picker results come back through onActivityResult with request
 * code 100 for A and 101 for B, adding, moving or hiding a marker and refitting the camera.
 * onDestroyView drops the map and destroys the loader, so a recreated view fetches the map and
 * loads again.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Route;
import kz.garravan.provider.RouteContract;
import kz.garravan.util.AppUtils;

public class RouteEditMapFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    static final String TAG = RouteEditMapFragment.class.getSimpleName();

    /**
     * Set only by showRouteFromCursor; populateFields reads it when the view is created again.
     */
    Route route;
    RouteSelectListener callbacks;

    private View mapHelpView;

    /**
     * Read in onCreate: -1 only when there are no arguments at all, while a bundle lacking
     * route_id gives getLong's default 0.
     */
    private long routeId;
    private SupportMapFragment mapFragment;
    /**
     * Null until setUpMapIfNeeded obtains it, and reset to null in onDestroyView.
     */
    GoogleMap map;

    /**
     * Created either from the loaded route or from the first picker result for that point; later
     * results move or hide the marker rather than removing it.
     */
    Marker pointAMarker;
    TextView pointAView;
    EditText pointAMarkEdit;

    Marker pointBMarker;
    TextView pointBView;
    EditText pointBMarkEdit;

    /**
     * Acts only on a visible view: without an activity it becomes invisible at once, otherwise a
     * FadeOutRunnable is posted to run after 50 ms.
     */
    private void hideWithDelay(final View v) {
        if (v.getVisibility() == View.VISIBLE) {
            if (getActivity() == null) {
                v.setVisibility(View.INVISIBLE);
            } else {
                v.postDelayed(new FadeOutRunnable(this, v), 50);
            }
        }
    }

    /**
     * Runs on every resume. Fetches the map from the child fragment placed in onViewCreated and
     * starts loading on the first non-null result; while getMap returns null, map stays null and
     * the next resume tries again.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
            // Try to obtain the map from the SupportMapFragment.
            map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (map != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        Log.d(TAG, "setUpMap");
        // With no route id there is nothing to load; markers then come only from picker results.
        if (routeId != -1) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * Restores names and marks from a route loaded for an earlier view of this same fragment
     * instance.
     */
    private void populateFields() {
        if (route != null) {
            pointAView.setText(route.getStartpointName());
            pointBView.setText(route.getEndpointName());

            pointAMarkEdit.setText(route.getStartpointMark());
            pointBMarkEdit.setText(route.getEndpointMark());
        }
    }

    /**
     * Uses only markers that exist and are visible: two are fitted into bounds with the padding
     * dimension, one is centered at zoom 15, and none leaves the camera where it is.
     */
    private void moveToRoute() {
        Log.d(TAG, "Move To Route");
        List<LatLng> points = new ArrayList<LatLng>();

        if (pointAMarker != null && pointAMarker.isVisible()) {
            points.add(pointAMarker.getPosition());
        }
        if (pointBMarker != null && pointBMarker.isVisible()) {
            points.add(pointBMarker.getPosition());
        }

        if (points.size() == 2) {
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(points.get(0))
                    .include(points.get(1)).build();
            // getDimension gives pixels as a float, truncated to int for newLatLngBounds.
            int padding = (int) getResources().getDimension(R.dimen.route_edit_map_padding);

            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        } else if (points.size() == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 15));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
        try {
            // A host that does not implement RouteSelectListener makes attaching fail immediately.
            callbacks = (RouteSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setHasOptionsMenu(true);

        // Created once per fragment instance and placed again by each onViewCreated, so view
        // recreation reuses the same map fragment.
        mapFragment = SupportMapFragment.newInstance();
        Bundle arguments = getArguments();
        routeId = arguments != null ? arguments.getLong("route_id") : -1;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Queries the single-route URI built from routeId as a string, with no projection,
        // selection or sort order.
        return new CursorLoader(
                getActivity(),
                RouteContract.buildRouteUri(routeId + ""),
                null,
                null,
                null,
                null
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.f_route_edit_map, menu);

        MenuItem nextMenuItem = menu.findItem(R.id.menu_next);
        // Clicks on this custom action view go to SaveRouteClickListener.
        View actionView = LayoutInflater.from(getActivity()).inflate(R.layout.l_action_next, null);
        actionView.setOnClickListener(new SaveRouteClickListener(this));
        MenuItemCompat.setActionView(nextMenuItem, actionView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView route=" + route);
        return inflater.inflate(R.layout.f_route_edit_map, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Destroying loader 0 and clearing map lets the next setUpMapIfNeeded obtain the new
        // view's map and load the route again.
        getLoaderManager().destroyLoader(0);
        map = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;

    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The raw LoaderCallbacks type delivers an Object; a CursorLoader result is a Cursor.
        showRouteFromCursor(loader, (Cursor) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume routeId=" + routeId);
        super.onResume();
        setUpMapIfNeeded();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");
        mapHelpView = view.findViewById(R.id.map_help);
        TextView textView = (TextView) view.findViewById(R.id.map_help_text);
        AppUtils.applyFont(textView, "fonts/BadScript-Regular.ttf");

        pointAView = (TextView) view.findViewById(R.id.point_a);
        pointBView = (TextView) view.findViewById(R.id.point_b);
        pointAMarkEdit = (EditText) view.findViewById(R.id.point_a_mark);
        pointBMarkEdit = (EditText) view.findViewById(R.id.point_b_mark);

        pointAView.setOnClickListener(new PickStartPointListener(this));
        pointBView.setOnClickListener(new PickEndPointListener(this));

        View swap = view.findViewById(R.id.swap);
        swap.setOnClickListener(new SwapPointsClickListener(this));

        populateFields();

        // Puts the map fragment made in onCreate into the map container on each view creation.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.map, mapFragment)
                .commit();
        // The help overlay shows only with no arguments and no loaded route; picker results hide
        // it later through hideWithDelay.
        if (routeId == -1 && route == null) {
            mapHelpView.setVisibility(View.VISIBLE);
        } else {
            mapHelpView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles a loader result only when it has a row and the map is ready; otherwise nothing
     * changes. The first row builds the Route, the endpoint columns are read by name, both markers
     * are added and stored, the my-location layer is turned on, and the views take the loaded
     * names and marks.
     */
    public void showRouteFromCursor(Loader loader, Cursor data) {
        Log.d(TAG, "onLoadFinished");
        if (data.getCount() > 0 && map != null) {
            data.moveToFirst();

            route = new Route(data);

            String startPointName = data.getString(data.getColumnIndex("start_point_name"));
            String startPointMark = data.getString(data.getColumnIndex("start_point_mark"));
            double startPointX = data.getDouble(data.getColumnIndex("start_point_x"));
            double startPointY = data.getDouble(data.getColumnIndex("start_point_y"));

            String endPointName = data.getString(data.getColumnIndex("end_point_name"));
            String endPointMark = data.getString(data.getColumnIndex("end_point_mark"));
            double endPointX = data.getDouble(data.getColumnIndex("end_point_x"));
            double endPointY = data.getDouble(data.getColumnIndex("end_point_y"));

            // The x column becomes latitude and y longitude, e.g. x 10.5 and y 20.25 give
            // LatLng(10.5, 20.25).
            LatLng cordA = new LatLng(
                    startPointX,
                    startPointY);
            LatLng cordB = new LatLng(
                    endPointX,
                    endPointY);

            // Anchor (0.3, 1) pins the position at 30% of the icon's width and at its bottom edge.
            MarkerOptions markerOptionsA = new MarkerOptions()
                    .position(cordA)
                    .title(getString(R.string.point_a))
                    .snippet(startPointName)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_a_red))
                    .anchor(0.3f, 1f);

            MarkerOptions markerOptionsB = new MarkerOptions()
                    .position(cordB)
                    .snippet(endPointName)
                    .title(getString(R.string.point_b))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_b_red))
                    .anchor(0.3f, 1f);

            pointAMarker = map.addMarker(markerOptionsA);
            pointBMarker = map.addMarker(markerOptionsB);
            map.setMyLocationEnabled(true);

            final Fragment f = getChildFragmentManager().findFragmentById(R.id.map);
            final View mapView = f.getView();

            // RouteBoundsLayoutListener gets this fragment and the map view; it is registered only
            // while the observer is alive, since adding a listener to a dead observer throws.
            if (mapView.getViewTreeObserver().isAlive()) {
                RouteBoundsLayoutListener layoutListener = new RouteBoundsLayoutListener(this, mapView);
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
            pointAView.setText(startPointName);
            pointBView.setText(endPointName);
            pointAMarkEdit.setText(startPointMark);
            pointBMarkEdit.setText(endPointMark);
        }
    }

    /**
     * Both point names must be non-empty; the first empty one shows one toast and returns false. A
     * picker result without a name clears the name view, so a removed point also fails here.
     */
    final boolean validateFields() {
        if (TextUtils.isEmpty(pointAView.getText())) {
            Toast.makeText(getActivity(), R.string.route_fields_required, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(pointBView.getText())) {
            Toast.makeText(getActivity(), R.string.route_fields_required, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 115 with both coordinate extras is handled; any other result, such as a
        // cancelled picker, is ignored.
        if (resultCode == 115
                && data.hasExtra("location_lat")
                && data.hasExtra("location_lng")) {
            // Code 100 updates point A and 101 point B; the branches differ only in marker, view,
            // title and icon.
            if (requestCode == 100) {
                Log.d(TAG, "onActivityResult REQUEST_A_LOCATION");
                String locationName = data.getStringExtra("location_name");
                // A non-empty name adds or moves the marker and shows it; an empty name hides the
                // marker and clears the name view.
                if(!TextUtils.isEmpty(locationName)) {
                    // The 0 defaults are never used, because both extras were checked above.
                    double locationLat = data.getDoubleExtra("location_lat", 0);
                    double locationLng = data.getDoubleExtra("location_lng", 0);
                    if(pointAMarker == null) {
                        pointAMarker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(locationLat, locationLng))
                                .snippet(locationName)
                                .title(getString(R.string.point_a))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_a_red))
                                .anchor(0.3f, 1f));
                    } else {
                        pointAMarker.setPosition(new LatLng(locationLat, locationLng));
                        pointAMarker.setVisible(true);
                    }
                    pointAView.setText(locationName);
                    // A chosen point hides the help overlay if it is still visible.
                    this.hideWithDelay(mapHelpView);
                } else {
                    if (pointAMarker != null) {
                        pointAMarker.setVisible(false);
                    }
                    pointAView.setText("");
                }
                // Refits the camera to the markers now visible, e.g. clearing B while A is shown
                // zooms onto A at 15.
                moveToRoute();
            } else if (requestCode == 101) {
                Log.d(TAG, "onActivityResult REQUEST_B_LOCATION");
                String locationName = data.getStringExtra("location_name");
                // Same handling as point A, applied to the B marker and view.
                if(!TextUtils.isEmpty(locationName)) {
                    double locationLat = data.getDoubleExtra("location_lat", 0);
                    double locationLng = data.getDoubleExtra("location_lng", 0);
                    if (pointBMarker == null) {
                        pointBMarker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(locationLat, locationLng))
                                .snippet(locationName)
                                .title(getString(R.string.point_b))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_b_red))
                                .anchor(0.3f, 1f));
                    } else {
                        pointBMarker.setPosition(new LatLng(locationLat, locationLng));
                        pointBMarker.setVisible(true);
                    }
                    this.pointBView.setText(locationName);
                    this.hideWithDelay(mapHelpView);
                } else {
                    if (pointBMarker != null) {
                        pointBMarker.setVisible(false);
                    }
                    pointBView.setText("");
                }
                moveToRoute();
            }
        }
    }


}
