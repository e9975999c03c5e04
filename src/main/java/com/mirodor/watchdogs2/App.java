/*
 * Sets up process-wide services when the application starts and holds static state that activities
 * share. onCreate starts crash reporting, then analytics only when Google Play Services reports
 * success, then the Facebook SDK, the image loader and four default font overrides. The static
 * fields keep the map view, sockets by name, the last position, the session string and the name of
 * the current activity container. setCurrentActivity must run before registerPushProfile, because
 * the push helper is built from the first activity passed there.
 */
package com.mirodor.watchdogs2;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mirodor.watchdogs2.api.SocketActivity;
import com.mirodor.watchdogs2.controllers.StorageController;
import com.mirodor.watchdogs2.utils.FontsOverride;
import com.mirodor.watchdogs2.utils.GoogleServices.Analytics;
import com.mirodor.watchdogs2.utils.GoogleServices.PushNotif;
import com.mapbox.mapboxsdk.maps.MapView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class App extends MultiDexApplication {

    public static MapView map;
    public static RelativeLayout mapBg;

    /**
     * Shared by every caller in the process and keyed by a string that callers choose; it is a
     * plain HashMap with no locking.
     */
    public static Map<String, Socket> sockets = new HashMap<String, Socket>();

    public static JSONObject last_pos = new JSONObject();

    /**
     * Starts as the four-letter string "null", not a null reference; isInGame compares it with the
     * exact text GameActivity.
     */
    public static String currentActivityContainer = "null";
    private static String TAG = "WatchDogs2 / App";

    public static final boolean isExitOnBack = true;
    public static boolean isExiting = false;

    /**
     * Assigned in onCreate, so getAppContext returns null if it is called before the application
     * has been created.
     */
    private static Context context;

    public static String session;
    private static Activity currentActivity;

    /**
     * Calls equals on the literal, so a null container name gives false instead of throwing.
     */
    public static boolean isInGame() {
        return "GameActivity".equals(App.currentActivityContainer);
    }

    /**
     * Only the stored user entry is removed; the session field keeps whatever setSession last put
     * there.
     */
    public static void removeSession() {
        StorageController.remove(StorageController.Stores.user);
    }

    private static PushNotif notificator;


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the other setup steps, so crashes in those steps are reported.
        Fabric.with(this, new Crashlytics());

        context = getApplicationContext();

        // Analytics starts only on a SUCCESS result; any other result is logged and startup goes
        // on without it.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS){
            Analytics.init_analytics(getApplicationContext());
        }else{
            Log.e(TAG,"Device not compatible for Analytics services");
        }

        FacebookSdk.sdkInitialize(context);

        initImageLoader(getApplicationContext());
        // The same font file is mapped to all four family names, so text in any of these default
        // families uses it.
        FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/WD_tech_Plain.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/WD_tech_Plain.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/WD_tech_Plain.ttf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/WD_tech_Plain.ttf");
    }

    /**
     * Get context for the app
     */
    public static Context getAppContext() {
        return App.context;
    }

    public static String getSession(){
        return session;
    }

    /**
     * The first activity set here carries push registration for the whole process.
     */
    public static void setCurrentActivity(Activity act){
        // Every call replaces the current activity, but the push helper is created and
        // RegisterCore is called only on the first call. That first activity is cast to
        // SocketActivity, so passing any other type first throws ClassCastException.
        currentActivity = act;
        if (notificator == null) {
            notificator = new PushNotif((SocketActivity) currentActivity);
            notificator.RegisterCore();
        }
    }

    /**
     * Called once the user has signed in.
     */
    public static void registerPushProfile(){
        // Does nothing until setCurrentActivity has created the push helper.
        if (notificator != null) notificator.RegisterProfile();
    }
    public static void setSession(String newsession){
        session = newsession;
    }

    public static Boolean getSetting(String key){
        JSONObject sets = StorageController.get(StorageController.Stores.settings);
        Boolean b;
        // Any Throwable, such as a missing key, a non-boolean value or a null store object, is
        // printed and turned into false. Callers therefore cannot tell an unset setting from one
        // stored as false.
        try {
            b = sets.getBoolean(key);
        } catch (Throwable t) {
            t.printStackTrace();
            b = false;
        }
        return b;
    }

    /**
     * Must run before any ImageLoader display call; onCreate calls it once at startup.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so the loader threads run at priority 3.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size of each image in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 hash of the image URI.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO serves the most recently queued display request first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}
