/*
 * Loads a single route by routeFragment.routeId and draws it on the fragment's map. It places A
 * and B markers at the stored start and end coordinates, resets the fragment's point list to those
 * two points, and decides whether the current user may track the route. initMapLayout runs after
 * every load, even when the cursor is empty or the map is null. In those cases no markers are
 * added and the tracking flag is left unchanged.
 */
package kz.garravan.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import kz.garravan.R;
import kz.garravan.provider.RouteContract;

/**
 * Этот класс отвечает за отображение маршрута на карте
 */
class RouteLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final RouteMapFragment routeFragment;

    RouteLoaderCallbacks(RouteMapFragment routeFragment) {
        this.routeFragment = routeFragment;
    }

    public void showRoute(Loader loader, Cursor data) {
        // Only the first row is read; an empty cursor or a null map skips straight to
        // initMapLayout.
        if (data.getCount() > 0 && routeFragment.getMap() != null) {
            data.moveToFirst();

            // name
            String startpointName = data.getString(data.getColumnIndex("start_point_name"));
            double startX = data.getDouble(data.getColumnIndex("start_point_x"));
            double startY = data.getDouble(data.getColumnIndex("start_point_y"));
            String endPointName = data.getString(data.getColumnIndex("end_point_name"));
            double endX = data.getDouble(data.getColumnIndex("end_point_x"));
            double endY = data.getDouble(data.getColumnIndex("end_point_y"));

            // The x columns are used as latitude and the y columns as longitude, matching how
            // SaveRouteClickListener stores them.
            LatLng startPoint = new LatLng(startX, startY);
            LatLng endPoint = new LatLng(endX, endY);

            // определяем может ли владелец маршрута
            // начать на нем писать информацию
            long routeOwnerId = data.getLong(data.getColumnIndex("route_owner_id"));
            boolean isMember = data.getInt(data.getColumnIndex("is_member")) == 1;

            // Example: with route owner 42, current user 7 and is_member 1, canTracking is still
            // true. Only a non-owner whose is_member is not 1 gets false.
            boolean isRouteOwner = routeFragment.currentUserId == routeOwnerId;
            boolean canTracking = isRouteOwner || isMember;

            routeFragment.setCanTracking(canTracking);
            routeFragment.refreshTrackingUI();

            // The list is cleared first so a reload does not add duplicate points;
            // getTrackingPoints returns this same list.
            routeFragment.points.clear();
            routeFragment.points.add(startPoint);
            routeFragment.points.add(endPoint);

            // specifies an instance of MarkerOptions at point A
            routeFragment.getMap().addMarker(new MarkerOptions().position(startPoint)
                    .title(routeFragment.getString(R.string.point_a)).snippet(startpointName)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_a_red))
                    .anchor(0.3f, 1.0f));

            // specifies an instance of MarkerOptions at point B
            routeFragment.getMap().addMarker(new MarkerOptions().position(endPoint).snippet(endPointName)
                    .title(routeFragment.getString(R.string.point_b))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_b_red))
                    .anchor(0.3f, 1.0f));
        }

        routeFragment.initMapLayout();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // With no projection, selection or sort order given, every column of the rows at the route
        // URI is returned.
        return new CursorLoader(routeFragment.getActivity(), RouteContract.buildRouteUri("" + routeFragment.routeId), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showRoute(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
