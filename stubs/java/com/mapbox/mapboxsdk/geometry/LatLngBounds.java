// Stand-in for Mapbox's LatLngBounds (the map is a renderer, not rebuilt here): the box around the included points.
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    public final LatLng southWest;
    public final LatLng northEast;

    private LatLngBounds(LatLng southWest, LatLng northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    public static class Builder {
        private double south = Double.MAX_VALUE, west = Double.MAX_VALUE;
        private double north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;

        public Builder include(LatLng point) {
            south = Math.min(south, point.getLatitude());
            north = Math.max(north, point.getLatitude());
            west = Math.min(west, point.getLongitude());
            east = Math.max(east, point.getLongitude());
            return this;
        }

        /**
         * Mapbox throws under two included points; this stub builds from none, with MAX_VALUE
         * corners.
         */
        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
