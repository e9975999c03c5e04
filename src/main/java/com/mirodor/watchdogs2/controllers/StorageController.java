package com.mirodor.watchdogs2.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.mirodor.watchdogs2.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageController {

    private static String TAG = "Storage";
    /**
     * Each name is the key used in the "IDEN" preferences file. Changing one makes the data saved
     * under the old key unreachable.
     */
    public enum Stores {
        user("userData"),
        prizes("prizesData"),
        address("addressData"),
        campaign("campaignData"),
        ranking("rankData"),
        settings("settingsData"),
        notification("notification");

        private final String name;
        private Stores(String name){
            this.name = name;
        }
        public String toString(){
            return this.name;
        }
    }

    /**
     * Deletes an object from localstorage given its store
     * @param store store to remove
     */
    public static void remove(Stores store) {
        SharedPreferences preferences = App.getAppContext().getSharedPreferences("IDEN", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();

        Log.d(TAG, "prefEditor.remove(store.toString());");

        prefEditor.remove(store.toString());
        // This removal is written with commit, synchronously, while the setters use apply.
        prefEditor.commit();
    }


    /**
     * Stores the json object into app storage
     * @param json Object to be stored
     * @param store name to be used
     */

    public static void setJSONObj(JSONObject json, Stores store) {

        if( store.equals(Stores.user) ){
            // We want to make sure to always have new sessions synced

            try {
                if (json.has("session"))
                    App.setSession(json.getString("session"));
                else if (App.getSession().length() > 0){
                    json.put("session", App.getSession());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        String jsonStr = json.toString();

        SharedPreferences preferences = App.getAppContext().getSharedPreferences("IDEN", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString(store.toString(), jsonStr);
        prefEditor.apply();
    }

    /**
     * Stores the json array into app storage
     * @param json Array to be stored
     * @param store name to be used
     */

    public static void  setJSONArr(JSONArray json, Stores store) {
        String jsonStr = json.toString();
        SharedPreferences pref = App.getAppContext().getSharedPreferences("IDEN", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putString(store.toString(), jsonStr);
        prefEditor.apply();
    }

    /**
     * Gets the Json object given its name from localstorage
     * @param store to use
     * @return Json with the data
     */

    public static JSONObject get(Stores store) {
        SharedPreferences sharedPref = App.getAppContext().getSharedPreferences("IDEN", Context.MODE_PRIVATE);
        // A missing or unparsable entry gives an empty object, never null.
        String jsonStr = sharedPref.getString(store.toString(), "");
        JSONObject json = new JSONObject();
        try{
            json = new JSONObject(jsonStr);
        }catch (Throwable t){
                Log.e(TAG, "Could not parse malformed JSON in store \"" + store + "\"");
        }
        return json;
    }

    public static JSONArray getArray(Stores store) {
        SharedPreferences sharedPref = App.getAppContext().getSharedPreferences("IDEN", Context.MODE_PRIVATE);
        // A missing or unparsable entry gives an empty array, never null.
        String jsonStr = sharedPref.getString(store.toString(), "");
        JSONArray json = new JSONArray();
        try{
            json = new JSONArray(jsonStr);
        }catch (Throwable t){
            Log.e(TAG, "Could not parse malformed JSON in store \"" + store + "\"");
        }
        return json;
    }

    /**
     * Resets all the data from disk except the settings
     */
    public boolean reset(){
        SharedPreferences sharedPref = App.getAppContext().getSharedPreferences("IDEN", Context.MODE_PRIVATE);
        // The settings string is read before clearing and written back in the same commit. The
        // user is also logged out of Facebook, and the method always returns true.
        String settings = sharedPref.getString(Stores.settings.toString(), "");

        SharedPreferences pref = App.getAppContext().getSharedPreferences("IDEN", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.clear();
        prefEditor.putString(Stores.settings.toString(),settings);
        prefEditor.commit();

        // Log out the user from facebook
        LoginManager.getInstance().logOut();
        return true;
    }

}
