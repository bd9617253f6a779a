/*
 * Lets the user pick a place on a Google map and sends its name and coordinates back to the host
 * activity. The arguments may give a starting name and coordinates. onViewCreated wires up the
 * autocomplete search box and adds the map fragment, and onResume gets the map. MapLayoutListener
 * then either shows the given point or centers on the user's profile region. Tapping the map moves
 * the marker and reverse-geocodes the point with GeocodeQueryTask to fill the search box. Accept
 * puts the text and marker position into the result and finishes the activity.
 */
package kz.garravan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import kz.garravan.R;
import kz.garravan.domain.model.YAddress;
import kz.garravan.ui.adapter.AddressAdapter;

public class LocationPickerFragment extends Fragment
        implements AdapterView.OnItemClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLoadedCallback {

    static final String TAG = LocationPickerFragment.class.getSimpleName();
    private static final String[] PROJECTION = new String[]{"_id", "text", "lat", "lng"};

    /**
     * The package-visible fields map, searchText, marker and selectedLatLng are read and written
     * directly by the listener and task classes; map stays null until initMap gets it.
     */
    GoogleMap map;
    private SupportMapFragment mapFragment;
    AutoCompleteTextView searchText;
    ImageButton clearButton;
    /**
     * The single selection marker; null means nothing has been picked yet, and acceptLocation then
     * returns no extras.
     */
    Marker marker;
    LatLng selectedLatLng;

    private String initialLocationName;
    private MenuItem acceptItem;
    /**
     * Remembered so that onCreateOptionsMenu can restore the progress view when a task started
     * before the menu existed.
     */
    private boolean refreshing;
    private AddressAdapter suggestionAdapter;
    private MapReadyListener callbacks;
    private View acceptActionView;

    String geocodeUrl;
    private MapReadyListener defaultCallbacks = new NoOpPickerCallbacks(this);

    private void placeMarker(LatLng latLng) {
        // One marker is reused: the first call adds it, and later calls only move it. The camera
        // then centers on the point at zoom 15.
        if (marker == null) {
            marker = map.addMarker(
                    new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        } else {
            marker.setPosition(latLng);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                latLng, 15));
    }

    void setSearchText(String text) {
        // Detaching the adapter while setting the text keeps AutoCompleteTextView from filtering
        // on the new text and opening the suggestion dropdown; the adapter is attached again right
        // after.
        searchText.setAdapter(null);
        searchText.setText(text);
        searchText.setAdapter(suggestionAdapter);
    }

    void setRefreshing(boolean refreshing) {
        Log.d(TAG, "setRefreshing " + refreshing);
        this.refreshing = refreshing;
        // acceptItem is null until the menu is created; in that case only the flag is stored, and
        // onCreateOptionsMenu applies it later.
        if (acceptItem != null) {
            if (refreshing) {
                MenuItemCompat.setActionView(acceptItem, R.layout.l_action_progress);
            } else {
                MenuItemCompat.setActionView(acceptItem, acceptActionView);
            }
        }
    }

    final void acceptLocation() {
        Intent resultIntent = new Intent();
        // Extras are added only when there is text and a marker. Otherwise the activity still
        // finishes with code 115 and an empty intent, so the caller has to check for the extras.
        if (!TextUtils.isEmpty(searchText.getText().toString()) && marker != null) {
            resultIntent.putExtra("location_name", searchText.getText().toString());
            resultIntent.putExtra("location_lat", marker.getPosition().latitude);
            resultIntent.putExtra("location_lng", marker.getPosition().longitude);
        }
        getActivity().setResult(115, resultIntent);
        getActivity().finish();
    }

    private void initMap() {
        // The null check makes setup run only once. If the map is not ready yet, map stays null
        // and the next onResume tries again.
        if (map == null) {
            map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
            if (map != null) {
                // The Map is verified. It is now safe to manipulate the map.
                setupMap();
            }
        }
    }

    private void setupMap() {
        map.setOnMapLoadedCallback(this);
        map.setOnMapClickListener(this);
        map.setMyLocationEnabled(true);
        View rootView = getChildFragmentManager().findFragmentById(R.id.map).getView();
        // Registers a one-shot layout listener; MapLayoutListener removes itself on the first
        // layout and then positions the camera.
        if (rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new MapLayoutListener(this, rootView));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host is notified through onMapLoaded when the map finishes loading.
            callbacks = (MapReadyListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mapFragment = SupportMapFragment.newInstance();
        suggestionAdapter = new AddressAdapter(getActivity(), new ArrayList<YAddress>());
        if (getArguments() != null) {
            initialLocationName = getArguments().getString("location_name");
            // Without coordinates selectedLatLng stays null, so MapLayoutListener falls back to
            // region geocoding.
            if (getArguments().containsKey("location_lat")) {
                double lat = getArguments().getDouble("location_lat");
                double lng = getArguments().getDouble("location_lng");
                this.selectedLatLng = new LatLng(lat, lng);
            }
        }
        // Base URL for reverse geocoding, read from resources; GeocodeQueryTask appends the query
        // parameters to it.
        geocodeUrl = getString(R.string.yandex_geocode_url);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.f_location, menu);
        acceptItem = menu.findItem(R.id.menu_accept);
        // With a custom action view set, taps reach AcceptClickListener instead of
        // onOptionsItemSelected.
        acceptActionView = LayoutInflater.from(getActivity()).inflate(R.layout.l_action_complete, null);
        acceptActionView.setOnClickListener(new AcceptClickListener(this));
        MenuItemCompat.setActionView(acceptItem, acceptActionView);
        // Restores the progress view if a geocode task started before the menu was built.
        if (refreshing) {
            setRefreshing(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_location, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Swaps in the no-op listener so that a late map-loaded event is ignored after detach.
        callbacks = defaultCallbacks;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // A suggestion only moves the marker and the camera; the text comes from the dropdown
        // choice, and no reverse geocoding runs.
        YAddress address = (YAddress) adapterView.getItemAtPosition(position);
        placeMarker(address.getPosition());
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (marker == null) {
            marker = map.addMarker(
                    new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        } else {
            marker.setPosition(latLng);
        }
        // The query puts longitude first: a tap at latitude 43.25, longitude 76.95 sends
        // "76.95,43.25". Unlike placeMarker, this does not move the camera.
        String searchedLatLng = latLng.longitude + "," + latLng.latitude;
        new GeocodeQueryTask(this).execute(searchedLatLng);
    }

    @Override
    public void onMapLoaded() {
        Log.d(TAG, "onMapLoaded");
        callbacks.onMapLoaded();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_accept:
                acceptLocation();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        initMap();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchText = (AutoCompleteTextView) view.findViewById(R.id.text);
        searchText.getBackground().clearColorFilter();
        clearButton = (ImageButton) view.findViewById(R.id.clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new ClearClickListener(this));
        searchText.setAdapter(suggestionAdapter);
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        searchText.setOnItemClickListener(this);
        // Set through setSearchText so the initial name does not open suggestions; a null name
        // gives an empty field.
        setSearchText(initialLocationName);
        // Places the map fragment created in onCreate into the R.id.map container; initMap later
        // looks it up by that id.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
    }
}
