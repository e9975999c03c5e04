// Stand-in for Mapbox's CameraPosition (the map is a renderer, not rebuilt here): where the camera looks.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class CameraPosition {
    public final LatLng target;

    private CameraPosition(LatLng target) {
        this.target = target;
    }

    public static class Builder {
        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target);
        }
    }
}
