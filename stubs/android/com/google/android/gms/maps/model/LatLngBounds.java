// Stand-in for the Google Play services maps LatLngBounds (a latitude/longitude rectangle),
// written for this app: Play services cannot be had here.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Longitude span in degrees; a rectangle crossing the 180th meridian has west > east. */
    double lngSpan() {
        double span = northeast.longitude - southwest.longitude;
        return span < 0 ? span + 360d : span;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2d;
        return new LatLng(lat, southwest.longitude + lngSpan() / 2d);
    }

    static boolean containsLng(double west, double east, double lng) {
        return west <= east ? (lng >= west && lng <= east) : (lng >= west || lng <= east);
    }

    /**
     * Grows the smallest rectangle holding every included point. A point outside the longitude
     * range widens it on the side that needs fewer degrees.
     */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(west)) {
                west = lng;
                east = lng;
            } else if (!containsLng(west, east, lng)) {
                double toWest = ((west - lng) % 360d + 360d) % 360d;
                double toEast = ((lng - east) % 360d + 360d) % 360d;
                if (toWest < toEast) {
                    west = lng;
                } else {
                    east = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
