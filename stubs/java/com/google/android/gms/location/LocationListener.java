// Stand-in for Google Play services' location listener (a host program that isn't here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
