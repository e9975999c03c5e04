/*
 * Tracks the device's location through the fused location provider of Google Play Services and
 * turns each fix into game traffic and map updates. The call order is initialize, then the client
 * connects, onConnected starts updates, and onLocationChanged runs for each fix. On every fix it
 * reports the position on the "engine" socket, asks for item and reward lists, and redraws the
 * campaign and reward spots on the Mapbox map. The spot lists and the targeted marker are static,
 * so they are shared by all instances, and clearLists empties them. A marker click handler
 * registered on each fix locks or unlocks the clicked spot.
 */
package com.mirodor.watchdogs2.controllers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.activities.GameActivity;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own connection and location listener, so the client built in buildGoogleApiClient
 * calls back into this object.
 */
public class LocationController  implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{


    protected static final String TAG = "Location Controller";
    /**
     * Holds the to-hack marker the player has selected, or null when none is selected; clicks
     * compare against it by position to decide between lock, switch and unlock.
     */
    public static Marker targetedMarker;
    /**
     * Stays true until the first fix that has at least one spot to hack frames the camera;
     * clearLists sets it back so the next such fix frames the camera again.
     */
    public static boolean mapNotLoaded = true;
    /**
     * Becomes true once any fix comes from a mock provider and is never set back to false in this
     * class.
     */
    public static boolean bFakeGPS = false;

    /**
     * Raw spot objects with "lat", "lng", optional "name" and "id" keys; this class reads it but
     * never assigns it, so it stays null until assigned from outside.
     */
    public static ArrayList<JSONObject> alSpotsCampaign;
    /**
     * Markers built from reward spots whose position is not already listed, and redrawn with the
     * hacked icon.
     */
    private static ArrayList<Marker> alSpotsHacked;
    public static ArrayList<JSONObject> alSpotsRewards;
    /**
     * Markers built from campaign spots, with no two at the same position; they only grow until
     * clearLists empties them.
     */
    private static ArrayList<Marker> alSpotsToHack;

    public LatLng actualPosition;
    private IconFactory iconFactory;

    /**
     * Counts fixes that arrive while an engine move is requested and not yet confirmed; it drives
     * the re-authentication step at the end of onLocationChanged.
     */
    private int iMove;


    /**
     * Leaves mGoogleApiClient null when Play Services is unavailable, so no location updates ever
     * start.
     */
    public void initialize() {

        if (isGooglePlayServicesAvailable()) {
            buildGoogleApiClient();
        }
    }
    /**
     * Returns null if initialize has not run or found Play Services unavailable.
     */
    public GoogleApiClient getGoogleApiClient(){
        return mGoogleApiClient;
    }

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;

    /**
     * The request is created before connect so that onConnected can pass a ready mLocationRequest
     * to startLocationUpdates.
     */
    protected synchronized void buildGoogleApiClient() {
        createLocationRequest();
        mGoogleApiClient = new GoogleApiClient.Builder(App.getAppContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Any status other than SUCCESS, including ones the user could resolve, counts as unavailable
     * and is only logged.
     */
    private boolean isGooglePlayServicesAvailable() {
        boolean isAvailable = true;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.getAppContext());
        if (status != ConnectionResult.SUCCESS) {
            isAvailable = false;
            Log.e(TAG, "Error receiving the connection to GoogleAPI");
        }
        return  isAvailable;
    }

    /**
     * Sets up the location request with high accuracy and a one-second update interval.
     */
    protected void createLocationRequest() {
        // With the constants below, updates are asked for every 1000 ms and accepted no faster
        // than 1000 / 2 = 500 ms.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    private void startLocationUpdates() {
        // Without both permissions the request is skipped and only logged; nothing retries it
        // later in this class.
        if (LocationController.checkPermission(App.getAppContext())){
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
            Log.d(TAG, "Location update started ..............: ");
        }
        else{
            Log.d(TAG, "Location does not have authorizations ..............: ");
        }
    }

    public static boolean checkPermission(final Context context)
    {
        // Both fine and coarse permissions must be granted; holding only one returns false.
        return ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The desired interval for location updates.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    @Override
    public void onLocationChanged(Location location) {
        // Only sets the flag; the fix is still used like any other.
        if (location.isFromMockProvider()){
            bFakeGPS = true;
        }

        final LatLng newpos = new LatLng(location.getLatitude(),location.getLongitude());
        // Stored before the asynchronous map callback, so actualPosition reflects the latest fix
        // even if the map is not ready yet.
        actualPosition = newpos;

        // Everything inside runs when the map is ready, possibly after the code that follows this
        // call has already sent engine.move.
        App.map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final MapboxMap mapboxMap) {
                mapboxMap.getUiSettings().setRotateGesturesEnabled(false);
                mapboxMap.getUiSettings().setTiltGesturesEnabled(false);
                mapboxMap.setMyLocationEnabled(true);

                if (!mapboxMap.isMyLocationEnabled()) {
                    mapboxMap.setMyLocationEnabled(true);
                }
                // Lazily created here so that the list-building and click code below never sees
                // null marker lists.
                if (alSpotsToHack == null)
                    alSpotsToHack = new ArrayList<Marker>();
                if (alSpotsHacked == null)
                    alSpotsHacked = new ArrayList<Marker>();
                if (iconFactory == null)
                    iconFactory = IconFactory.getInstance(App.getAppContext());

                // Icons are built once per fix and captured by the click listener registered
                // below, which uses them to swap marker icons.
                final Drawable iconDrawableSpotTargeted = ContextCompat.getDrawable(App.getAppContext(), R.drawable.spot_targeted);
                final Drawable iconDrawableSpotToHack = ContextCompat.getDrawable(App.getAppContext(), R.drawable.spot_to_hack);
                final Icon iconSpotToHack = iconFactory.fromDrawable(iconDrawableSpotToHack);
                final Icon iconSpotTargeted = iconFactory.fromDrawable(iconDrawableSpotTargeted);

                boolean bRefreshMap = false;

                // If a put fails, the stack trace is printed and the partly filled payload is
                // still sent.
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("session", App.getSession());
                    jsonData.put("lat",location.getLatitude());
                    jsonData.put("lng",location.getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                App.sockets.get("engine").emit("items.list", jsonData);

                // Asks for rewards of a single fixed campaign id; the answer is not read here,
                // only the lists stored in the static fields are.
                JSONObject rewardsData = new JSONObject();
                try {
                    rewardsData.put("session", App.getSession());
                    ArrayList<String> list = new ArrayList<>();
                    list.add("ubisoft0001");
                    rewardsData.put("campaigns",new JSONArray(list) );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                App.sockets.get("engine").emit("rewards.list",rewardsData);

                int i = 0;
                // The reward list, camera framing and click handling are all nested here, so none
                // of them run while alSpotsCampaign is null.
                if (alSpotsCampaign != null) {
                    for (i = 0; i < alSpotsCampaign.size(); i++ ) {
                        try {
                            Marker spotToHack = null;
                            // An entry without "name" gets an untitled marker; an entry missing
                            // "lat" or "lng" throws and is skipped with a stack trace.
                            if (alSpotsCampaign.get(i).has("name"))
                                spotToHack = new Marker(new MarkerOptions()
                                    .title(alSpotsCampaign.get(i).getString("name"))
                                    .position(new LatLng(alSpotsCampaign.get(i).getDouble("lat"), alSpotsCampaign.get(i).getDouble("lng"))));
                            else
                                spotToHack = new Marker(new MarkerOptions()
                                        .position(new LatLng(alSpotsCampaign.get(i).getDouble("lat"), alSpotsCampaign.get(i).getDouble("lng"))));

                            // Duplicates are found by position alone, so a spot already listed
                            // keeps its first title even if the entry's name changes.
                            if (!markerAlreadyListed(alSpotsToHack, spotToHack)){
                                synchronized (alSpotsToHack) {
                                    Log.d(TAG, "alSpotsToHack.add(spotToHack);" + alSpotsToHack.toString() + " " + spotToHack.toString());
                                    alSpotsToHack.add(spotToHack);
                                }
                                bRefreshMap = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (alSpotsRewards != null) {
                        for (i = 0; i < alSpotsRewards.size(); i++ ) {
                            try{
                                Marker spotHacked = new Marker(new MarkerOptions()
                                        .position(new LatLng(alSpotsRewards.get(i).getDouble("lat"), alSpotsRewards.get(i).getDouble("lng"))));
                                // A reward spot at the same position as a spot to hack is not
                                // added, so it keeps the to-hack marker and icon.
                                if (!markerAlreadyListed(alSpotsHacked, spotHacked) && !markerAlreadyListed(alSpotsToHack, spotHacked)) {
                                    Log.d(TAG, "alSpotsHacked.add(spotHacked);" + alSpotsHacked.toString() + " " + spotHacked.toString());
                                    synchronized (alSpotsHacked) {
                                        alSpotsHacked.add(spotHacked);
                                    }
                                    bRefreshMap = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Camera framing, marker drawing and click handling are set up only when there
                    // is at least one spot to hack. With none, none of this runs.
                    if (alSpotsToHack.size() > 0) {

                        // For example, spots at two corners of a block plus the player's position
                        // give a box covering all three, fitted inside a 350-pixel margin.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        buildGameZone(builder);
                        builder.include(newpos);
                        final LatLngBounds bounds = builder.build();
                        int padding = 350; // offset from edges of the map in pixels

                        // After fitting the bounds, the camera is given a position targeted at the
                        // player; later fixes leave the camera alone until mapNotLoaded is reset.
                        if (mapNotLoaded) {
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                            mapboxMap.moveCamera(cu);
                            mapboxMap.setCameraPosition(new CameraPosition.Builder()
                                    .target(newpos)
                                    .build());
                            mapNotLoaded = false;

                        }

                        addCurrentPosition(mapboxMap, newpos);

                        // Both lists are redrawn in full, hacked spots first, in place of the
                        // markers drawn before, whenever a list grew or the map has no markers.
                        if (bRefreshMap || mapboxMap.getMarkers().size() == 0) {
                            mapboxMap.clear();
                            addSpotsHackedMarkers(mapboxMap);
                            addSpotsToHackMarkers(mapboxMap);
                        }

                        // Each fix registers a new listener, which replaces the previous one with
                        // one that captures this fix's icons; returning true marks every click as
                        // handled.
                        mapboxMap.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(@NonNull final Marker marker) {
                                int i = 0;
                                // Check to see if this marker is a hacked spot position
                                for (i = 0; i < alSpotsHacked.size(); i++) {
                                    if (alSpotsHacked.get(i).getPosition().equals(marker.getPosition())) {
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {

                                                mapboxMap.deselectMarker(marker);
                                            }
                                        }, 50);
                                        return true;
                                    }
                                }

                                // Deals with a position to hack

                                for (i = 0; i < alSpotsToHack.size(); i++) {
                                    if (alSpotsToHack.get(i).getPosition().equals(marker.getPosition())) {
                                        // First selection: the marker gets the targeted icon and
                                        // an items.lock is sent with the id looked up by the
                                        // marker's position.
                                        if (targetedMarker == null) {
                                            marker.setIcon(iconSpotTargeted);
                                            targetedMarker = marker;

                                            JSONObject jsonData = new JSONObject();
                                            try {
                                                jsonData.put("session", App.getSession());
                                                // If no campaign entry matches the position, the id
                                                // sent is an empty string.
                                                jsonData.put("id", getIdFromLocation(LocationController.alSpotsCampaign, LocationController.targetedMarker.getPosition()));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            GameActivity.bIsLocking = true;
                                            App.sockets.get("engine").emit("items.lock", jsonData);

                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {

                                                    mapboxMap.deselectMarker(marker);
                                                }
                                            }, 50);
                                            return true;
                                        } else if (!targetedMarker.getPosition().equals(marker.getPosition())) {
                                            targetedMarker.setIcon(iconSpotToHack);
                                            marker.setIcon(iconSpotTargeted);
                                            targetedMarker = marker;

                                            JSONObject jsonData = new JSONObject();
                                            try {
                                                jsonData.put("session", App.getSession());
                                                jsonData.put("id", getIdFromLocation(LocationController.alSpotsCampaign, LocationController.targetedMarker.getPosition()));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            GameActivity.bIsLocking = true;
                                            App.sockets.get("engine").emit("items.lock", jsonData);

                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {

                                                    mapboxMap.deselectMarker(marker);
                                                }
                                            }, 50);

                                            return true;
                                        } else {
                                            // Clicking the already targeted spot clears the target
                                            // and sends items.unlock carrying only the session.
                                            marker.setIcon(iconSpotToHack);
                                            targetedMarker = null;

                                            JSONObject jsonData = new JSONObject();
                                            try {
                                                jsonData.put("session", App.getSession());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            GameActivity.bIsLocking = false;
                                            App.sockets.get("engine").emit("items.unlock", jsonData);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mapboxMap.deselectMarker(marker);
                                                }
                                            }, 50);
                                            return true;
                                        }
                                    }
                                }
                                // A click on a marker found in neither list is also consumed.
                                return true;
                            }
                        });
                    }
                }
            }

        });

        // Any failure while building the payload or App.last_pos returns early, so neither
        // engine.move nor the counter logic below runs for this fix.
        JSONObject jsonData = new JSONObject();
        try {

            jsonData.put("session", App.getSession());
            jsonData.put("lat",location.getLatitude());
            jsonData.put("lng",location.getLongitude());
            App.last_pos = new JSONObject();
            App.last_pos.put("lat",location.getLatitude());
            App.last_pos.put("lng",location.getLongitude());
        }catch (Throwable e){return;}
        App.sockets.get("engine").emit("engine.move", jsonData);
        // The first fix only raises the request flag; each later fix with bEngineMoved still false
        // adds one to iMove. For example, a request followed by six unconfirmed fixes brings iMove
        // to 6.
        if (!GameActivity.bEngineMoveRequested) {
            GameActivity.bEngineMoveRequested = true;
            GameActivity.bEngineMoved = false;
        }
        else if (!GameActivity.bEngineMoved) {
            iMove += 1;
            if (iMove >= 6) {
                // Re-authentication happens only when there is no session; it sends the session
                // saved in the user store, then resets iMove and the request flag.
                if (App.getSession() == null){
                    try {
                        App.sockets.get("profile").emit("auth.connect", new JSONObject().put("session", StorageController.get(StorageController.Stores.user).getString("session")));
                        iMove = 0;
                        GameActivity.bEngineMoveRequested = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            // Once the move is confirmed, the next fix starts a new request cycle; iMove is not
            // reset here.
            GameActivity.bEngineMoveRequested = true;
            GameActivity.bEngineMoved = false;
        }
    }

    /**
     * Linear scan with exact coordinate equality; entries that fail to parse are skipped, and an
     * empty string is returned when nothing matches.
     */
    private String getIdFromLocation(ArrayList<JSONObject> alSpotsCampaign, LatLng targetedSpotPosition) {
        for (int i = 0; i < alSpotsCampaign.size();i++) {
            try {
                LatLng currentPos = new LatLng(alSpotsCampaign.get(i).getDouble("lat"), alSpotsCampaign.get(i).getDouble("lng"));
                if (currentPos.equals(targetedSpotPosition))
                    return alSpotsCampaign.get(i).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private void addCurrentPosition(MapboxMap mapboxMap, LatLng pos) {
        Drawable iconDrawablePlayer = ContextCompat.getDrawable(App.getAppContext(), R.drawable.pos_player_no_spot_locked_2);

        iconFactory.fromDrawable(iconDrawablePlayer);
    }

    private void addSpotsToHackMarkers(MapboxMap mapboxMap) {
        Drawable iconDrawableSpotToHack = ContextCompat.getDrawable(App.getAppContext(), R.drawable.spot_to_hack);
        Icon iconSpotToHack = iconFactory.fromDrawable(iconDrawableSpotToHack);
        if (alSpotsToHack != null) {
                for (int i = 0; i < alSpotsToHack.size(); i++) {
                Log.d(TAG, "mapboxMap.addMarker alSpotsToHack" + alSpotsToHack.get(i).toString());
                mapboxMap.addMarker(new MarkerOptions()
                        .title(alSpotsToHack.get(i).getTitle())
                        .position(alSpotsToHack.get(i).getPosition()).icon(iconSpotToHack));
            }
        }
    }

    private void addSpotsHackedMarkers(MapboxMap mapboxMap) {
        Drawable iconDrawableSpotHacked = ContextCompat.getDrawable(App.getAppContext(), R.drawable.spot_hacked);
        Icon iconSpotHacked = iconFactory.fromDrawable(iconDrawableSpotHacked);
        if (alSpotsHacked != null) {
            for (int i = 0; i < alSpotsHacked.size(); i++) {
                Log.d(TAG, "mapboxMap.addMarker alSpotsHacked" + alSpotsHacked.get(i).toString());
                mapboxMap.addMarker(new MarkerOptions()
                        .title(alSpotsHacked.get(i).getTitle())
                        .position(alSpotsHacked.get(i).getPosition()).icon(iconSpotHacked));
            }
        }
    }

    /**
     * Both lists go into the same builder, so the framed area covers hacked spots as well as spots
     * to hack.
     */
    private void buildGameZone(LatLngBounds.Builder builder) {
        int i;
        if (alSpotsToHack != null) {
            for (i = 0; i < alSpotsToHack.size(); i++) {
                builder.include(alSpotsToHack.get(i).getPosition());
            }
        }
        if (alSpotsHacked != null) {
            for (i = 0; i < alSpotsHacked.size(); i++) {
                builder.include(alSpotsHacked.get(i).getPosition());
            }
        }
    }

    /**
     * Positions are compared with LatLng equality, so two spots count as the same only when their
     * coordinates are equal.
     */
    private boolean markerAlreadyListed(ArrayList<Marker> alSpots, Marker spot) {
        if (alSpots == null)
            return false;
        else if (alSpots.size() == 0)
            return false;


        for (int i = 0; i < alSpots.size(); i++) {
            if (alSpots.get(i).getPosition().equals(spot.getPosition()))
                return true;
        }
        return false;
    }



    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG,"Failed to have a connection");
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates start on each connect, including reconnects after a suspension.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads to onConnected again, which asks for location updates again.
        mGoogleApiClient.connect();
    }

    /**
     * Only the lists and mapNotLoaded are reset; markers already on the map stay until the next
     * redraw.
     */
    public void clearLists() {
        mapNotLoaded = true;
        if (alSpotsCampaign != null) {
            // Each list is locked while it is cleared, the same lock the add calls in
            // onLocationChanged use.
            synchronized (alSpotsCampaign) {
                alSpotsCampaign.clear();
            }
        }
        if (alSpotsRewards != null) {
            synchronized (alSpotsRewards) {
                alSpotsRewards.clear();
            }
        }
        if (alSpotsToHack != null) {
            synchronized (alSpotsToHack) {
                alSpotsToHack.clear();
            }
        }
        if (alSpotsHacked != null) {
            synchronized (alSpotsHacked) {
                alSpotsHacked.clear();
            }
        }
    }
}
