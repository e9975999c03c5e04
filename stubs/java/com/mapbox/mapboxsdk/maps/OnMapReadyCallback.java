// Stand-in for Mapbox's OnMapReadyCallback (the map is a renderer, not rebuilt here).
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
