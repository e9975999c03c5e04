// Stand-in for Mapbox's UiSettings (the map is a renderer, not rebuilt here): no gestures to limit.
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }
}
