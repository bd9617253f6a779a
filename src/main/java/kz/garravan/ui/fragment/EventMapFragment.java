/*
 * Shows one event on a map and lets the user send location fixes for it through the tracking
 * support in BaseTrackingFragment. The event comes in as a parcelable argument and is read in
 * onCreate. It then supplies the marker, the single tracking point and the id compared with the
 * running tracking service. Each fix is sent off the main thread by SendLocationTask. A
 * TrackingStateReceiver, registered between onResume and onPause, switches the tracking UI when
 * the service starts or stops.
 */
package kz.garravan.ui.fragment;

import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.loader.TrackingEventLoader;
import kz.garravan.domain.model.Event;
import kz.garravan.util.TrackingController;

public class EventMapFragment extends BaseTrackingFragment {

    static final String TAG = EventMapFragment.class.getSimpleName();
    Event event;
    private TrackingStateReceiver receiver;

    public static EventMapFragment newInstance(Event event) {
        final EventMapFragment f = new EventMapFragment();
        final Bundle args = new Bundle();
        args.putParcelable("event", event);

        f.setArguments(args);

        return f;
    }

    @Override
    protected void onLocationReady(Location location) {
        // Each fix gets its own task, and that task reads the event id from this fragment's event
        // field when it runs.
        new SendLocationTask(EventMapFragment.this, location).execute(new Void[]{null, null, null});
    }

    @Override
    protected boolean isTrackingEnabled() {
        // All three checks must pass: the service runs, the event has a real id (not -1), and that
        // id is the one the service was started for. For example, a service started for event 12
        // leaves the screen for event 15 showing tracking as off.
        if(TrackingController.isTrackingServiceRunning(getActivity())) {
            long eventId = event.getEventId();
            if(eventId!=-1) {
                if(eventId==TrackingController.getStartedEventId(getActivity())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void startTracking() {
        // When TrackingController refuses, nothing starts and nothing is reported.
        if(TrackingController.canStartTracking(getActivity())) {
            TrackingController.startEventTracking(getActivity(), event.getEventId());
        }
    }

    @Override
    protected void loadList() {
        if (getContext() != null) {
            // No list is built here; the change notification lets content observers registered on
            // EVENT_URI reload on their own.
            getContext().getContentResolver().notifyChange(TrackingEventLoader.EVENT_URI, null);
        }
    }

    @Override
    protected List getTrackingPoints() {
        // Without an event the list is empty; otherwise it holds the one event position, with
        // pointx as latitude and pointy as longitude.
        List points = new ArrayList();
        if(event!=null) {
            points.add(new LatLng(event.getPointx(), event.getPointy()));
        }
        return points;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, event stays null, which getTrackingPoints and onMapReady check for.
        event = null;
        if(getArguments()!=null) {
            event = getArguments().getParcelable("event");
        }
        getAdapter().setRouteIconRes(R.drawable.ic_tracking_place_circle);
        getAdapter().setRouteLabel(getString(R.string.event));
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        super.onCreateLoader(id, args);
        return new TrackingEventLoader(getActivity(), event.getEventId());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        if(event!=null) {
            MarkerOptions markerOptions = new MarkerOptions().position(
                    new LatLng(event.getPointx(), event.getPointy()))
                    .title(event.getTitle())
                    .snippet(event.getDescription())
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

            getMap().addMarker(markerOptions);

            // Tracking is offered only when the event state is OWNER or IN, compared without
            // regard to case.
            setCanTracking(event.getState().equalsIgnoreCase("OWNER")|event.getState().equalsIgnoreCase("IN"));

            // Runs after setCanTracking so the UI reflects the permission just set.
            refreshTrackingUI();
        }

        // Map layout setup runs whether or not an event is present.
        initMapLayout();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if(receiver!=null) {
            // Clearing the field marks the receiver as unregistered, so the next onResume
            // registers a new one; this keeps exactly one registration while resumed.
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if(receiver==null) {
            // Listens for both the stop and the start broadcast; TrackingStateReceiver tells them
            // apart by action.
            receiver = new TrackingStateReceiver(EventMapFragment.this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("kz.garravan.ACTION_TRACKING_STOPED");
            intentFilter.addAction("kz.garravan.ACTION_TRACKING_STARTED");
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }
}
