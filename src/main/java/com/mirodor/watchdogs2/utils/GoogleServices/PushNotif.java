/*
 * Sets up push messaging for a SocketActivity. Construction reads the sender id and checks Google
 * Play services. RegisterCore and RegisterProfile subscribe to a Firebase topic. The private GCM
 * helpers register on a background thread and emit the token over the socket keyed "profile". A
 * stored registration id is paired with the app version code, so an id saved under another version
 * is treated as missing.
 */
package com.mirodor.watchdogs2.utils.GoogleServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.api.SocketActivity;

import java.io.IOException;

import org.json.JSONObject;

public class PushNotif {
    GoogleCloudMessaging gcm;
    Context context;
    String SENDER_ID;

    static final String TAG = "PushNotif";
    public static final String REG_ID_KEY = "registration_id";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_APP_VERSION = "0.1";
    /**
     * Static, so every instance shares the activity from the last constructor call;
     * checkPlayServices and getGCMPreferences read it.
     */
    private static SocketActivity act;
    /**
     * Set to true only after a GCM register call returns without throwing; nothing here sets it
     * back to false.
     */
    public boolean isRegistered=false;

    public PushNotif(SocketActivity activity){
        act=activity;
        context=act.getBaseContext();
        SENDER_ID=act.getString(R.string.sender_id);
        // A failed check is only logged, and construction continues.
        if (!checkPlayServices()) {
            Log.e(TAG,"Device will not be able to receive push notifications");
        }
    }

    public void RegisterCore(){
        // Both register methods subscribe to the same topic and do not use the GCM path below.
        FirebaseMessaging.getInstance().subscribeToTopic("watchdogs2");
    }

    public void RegisterProfile(){
        FirebaseMessaging.getInstance().subscribeToTopic("watchdogs2");
    }

    private void registerBackgroundProfile() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks on network I/O, which is why it runs in doInBackground and
                    // not on the UI thread.
                    String regid = gcm.register(SENDER_ID);
                    isRegistered=true;

                    Log.i(TAG, "Device registered");

                    // The payload carries object "notifier", type "google" and the token;
                    // registerBackgroundCore sends the same shape.
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("object","notifier");
                    jsonData.put("type","google");
                    jsonData.put("token",regid);
                    App.sockets.get("profile").emit("profile.attach",jsonData);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(new Void[]{});
    }

    public boolean checkPlayServices() {
        boolean res=false;
        // Only SUCCESS yields true; both failure branches return false.
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act.getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Dialogs must be shown on the UI thread; PLAY_SERVICES_RESOLUTION_REQUEST is the
                // request code the activity gets back.
                act.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        GooglePlayServicesUtil.getErrorDialog(resultCode, act,
                                PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    }

                });
            } else {
                Log.i(TAG, "This device is not supported.");
            }
        }else{
            res=true;
        }

        return res;
    }

    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(REG_ID_KEY, "");
        if (registrationId.isEmpty()) {
            Log.e(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // A missing stored version defaults to Integer.MIN_VALUE, and any mismatch, e.g. stored 5
        // against current 6, returns an empty id.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }

        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // The context argument is ignored; prefs always come from the activity, in a file named
        // after its local class name.
        return act.getSharedPreferences(act.getLocalClassName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is rethrown unchecked rather than returned as a version.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Same flow as registerBackgroundProfile, but it emits core.attach, still on the socket keyed
     * "profile".
     */
    private void registerBackgroundCore() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    String regid = gcm.register(SENDER_ID);
                    isRegistered=true;

                    Log.i(TAG, "Device registered");
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("object","notifier");
                    jsonData.put("type","google");
                    jsonData.put("token",regid);
                    App.sockets.get("profile").emit("core.attach",jsonData);

                } catch (IOException e) {
                    // I/O failures are only logged by message here, unlike the profile variant.
                    Log.e(TAG, e.getMessage());
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(null, null, null);
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        // Id and version go into one edit, so getRegistrationId reads them as a pair; apply writes
        // to disk asynchronously.
        editor.putString(REG_ID_KEY, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

}
