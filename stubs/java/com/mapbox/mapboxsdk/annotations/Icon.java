// Stand-in for Mapbox's marker Icon (the map is a renderer, not rebuilt here): the drawable it shows.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.drawable.Drawable;

public class Icon {
    private final Drawable drawable;

    Icon(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
