// Stand-in for a Google Analytics tracker (a service that can't be reached here): each hit is logged,
// with the screen name that is set, instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public boolean isInitialized() {
        return true;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics stand-in", trackingId + " screen=" + screenName + " " + hit);
    }
}
