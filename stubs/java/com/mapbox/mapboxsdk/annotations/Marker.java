// Stand-in for Mapbox's Marker (the map is a renderer, not rebuilt here): a position, a title and an icon.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    private final String title;
    private final LatLng position;
    private Icon icon;

    public Marker(MarkerOptions options) {
        this.title = options.title;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "Marker [position[" + position + "]]";
    }
}
