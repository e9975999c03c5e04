// Stand-in for Google Play services' fused location (a host program that isn't here): requests are
// handed on to the platform's LocationManager, so that the fixes the device reports reach the listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        @SuppressWarnings("MissingPermission")
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                    new android.location.LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            listener.onLocationChanged(location);
                        }
                    }, Looper.getMainLooper());
        }
    }
}
