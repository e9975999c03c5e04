/*
 * Wraps one static Google Analytics tracker for screen views and events. init_analytics must run
 * first, because sendView and sendEvent do nothing while the tracker is null. The enums hold the
 * exact strings sent as screen names, categories, actions and labels. Throwables from each send
 * call are printed and swallowed.
 */
package com.mirodor.watchdogs2.utils.GoogleServices;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mirodor.watchdogs2.R;

public class Analytics{

	/**
	 * Null until init_analytics runs; it is public, so other code can read or replace it.
	 */
	public static Tracker tracker = null;
    private static Context context;
        private static String TAG="Analytics";

	public enum Labels{
		CLASSIC("classic"),
		GCONNECT("g+connect"),
		FBCONNECT("fbconnect"),
		LOGOUT("logout"),
		REGISTER("register"),
		FACEBOOK("facebook"),
		TWITTER("twitter"),
		SMS("sms"),
		VALIDATE("validate"),
        GETDIRECTIONS("getdirections");

		private String value;
		
		public String getValue() {
			return value;
		}

		private Labels(String label){
			value=label;
		}
	}
	
	public enum Screens{
		PREHOME_STEPLOGIN("prehome_steplogin"),
		PREHOME_STEPONE("prehome_stepone"),
		PREHOME_CONTAINER("prehome_container"),
		PREHOME_STEPREGISTER("prehome_stepregister"),
		GAME_CONTAINER("game_container"),
		PROFILE("profile"),
		SPONSOR("sponsor"),
        RANKING("ranking"),
        CAMPAIGNS("campaign"),
		PRIZES("prizes"),
        OVERLAY_SPOTS("overlay-spots"),
        OVERLAY_ERROR_SUCCESS("overlay_error_success"),
        PASSWORD_CHANGE("password_change"),
		SETTINGS("settings"),
		PROFILE_EDIT("profile_edit");


		private String value;
		
		public String getValue() {
			return value;
		}
		
		private Screens(String screen){
			value=screen;
		}
	}
	
	public enum Events{
		PREHOME("prehome"),
		GAME("game"),
		SPONSOR("sponsor"),
		PROFILE_EDIT("profile_edit"),
		LOGOUT("logout"),
		NEWSLETTER_ON("newslettre_on"),
		NEWSLETTER_OFF("newsletter_off"),
		ADRESS_EDIT("adress_edit"),
		CAMPAIGN_DETAIL("campaign_detail"),
        FAKE_GPS("fake_fps"),
        PASSWORD_CHANGED("password_changed");

		private String value;
		
		public String getValue() {
			return value;
		}
		
		private Events(String event){
			value=event;
		}
	}
	

	public enum Actions{
		AUTH("auth"),
		SHARE("share"),
		EDIT("edit"),
		SPOT("spot"),
		TEST("test"),
		TUTORIAL("tutorial"),
		OPEN("open"),
		JOIN("join"),
		LEFT("left");

		
		private Actions(String action){
			value=action;
		}
		private String value;
		
		public String getValue() {
			return value;
		}

	}
	/**
	 * Builds a new tracker on each call from the api_analytics string resource, with exception
	 * reporting on.
	 */
	static synchronized Tracker getTracker(Context context) {

        String GA_id= context.getResources().getText(R.string.api_analytics).toString();
		Tracker t = GoogleAnalytics.getInstance(context).newTracker(GA_id);
		t.enableExceptionReporting(true);
		return t;
	}

    public static void sendView(Screens screen){
        if(tracker !=null){
            // The screen name stays set on the tracker, so later hits from it carry it too.
            tracker.setScreenName(screen.getValue());
            try{
                tracker.send(new HitBuilders.AppViewBuilder().build());
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    public static void sendEvent(Events cat, Actions action) {

        // Passes a null label, which the three-argument overload leaves off the hit.
        sendEvent(cat, action, null);

    }

	public static void sendEvent(Events cat, Actions action, String label) {

        if(tracker!=null) {
            HitBuilders.EventBuilder e = new HitBuilders.EventBuilder();
            // Null and empty labels are both skipped.
            if (label != null && !label.isEmpty()) {
                e.setLabel(label);
            }
            // Every event is sent with value 0.
            e.setValue(0);
            try{
                tracker.send(e.setCategory(cat.getValue()).setAction(action.getValue()).build());
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
		
	}

	public static void init_analytics(Context cont){
        context=cont;
		GoogleAnalytics analytics =  GoogleAnalytics.getInstance(cont);
		tracker = getTracker(cont);
		// Hits are queued locally and dispatched every 30 seconds.
		analytics.setLocalDispatchPeriod(30);
		// An uninitialized tracker is only logged; it stays assigned, so sends are still
		// attempted.
		if(!tracker.isInitialized())
		Log.e(TAG,"Tracker not initiliazed");
	}
}
