/*
 * Runs the game screen. onCreate sends a user with no stored session back to the prehome;
 * otherwise it wires the three menu buttons and starts LocationController, either at once or after
 * the location permission answer. onResume opens whatever screen a stored push payload names,
 * removing the payload first. Socket callbacks arrive on the socket client's thread and post their
 * work with runOnUiThread. Item and reward lists replace LocationController's static spot lists, a
 * reward clears those lists and shows HackingActivity with a redeem dialog, and three of the auth
 * failures send the player back to the prehome.
 */
package com.mirodor.watchdogs2.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.api.SocketActivity;
import com.mirodor.watchdogs2.controllers.LocationController;
import com.mirodor.watchdogs2.controllers.StorageController;
import com.mirodor.watchdogs2.utils.GoogleServices.Analytics;
import com.mirodor.watchdogs2.utils.GoogleServices.NotificationTarget;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game: the map where LocationController draws the spots around the player, and the menu to
 * the profile, the ranking and the prizes. Replies from the engine feed the controller's lists.
 */
public class GameActivity extends SocketActivity {

    private static final String TAG = "WD2 / Game";

    public static boolean bIsLocking = false;
    /**
     * Set to true by onEngineMoved from the socket thread; this class never resets it.
     */
    public static boolean bEngineMoved = false;
    public static boolean bEngineMoveRequested = false;

    /**
     * Result that ProfileActivity sets on logout: the game closes.
     */
    public static final int RESULT_DISCONNECT = RESULT_FIRST_USER;

    /**
     * Request codes that tell the permission answer and the profile result apart from other
     * results reaching this activity.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_PROFILE = 2;

    private LocationController locationController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // The map view goes into App's static field, so it is shared beyond this activity.
        App.map = (MapView) findViewById(R.id.mapView);
        locationController = new LocationController();

        // A user record without a "session" key means nobody is signed in. The return is needed
        // because finish() does not end onCreate, so without it the handlers and location would
        // still start.
        if (!StorageController.get(StorageController.Stores.user).has("session")) {
            gotoPrehome();
            finish();
            return;
        }

        init_handlers();

        // With the permission already held, the controller starts now. Otherwise the answer comes
        // back in onRequestPermissionsResult under REQUEST_LOCATION.
        if (LocationController.checkPermission(this)) {
            locationController.initialize();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    private void init_handlers() {
        Button profile = (Button) findViewById(R.id.game_profile);
        profile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openProfile();
            }
        });

        Button ranking = (Button) findViewById(R.id.game_ranking);
        ranking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(GameActivity.this, RankingActivity.class));
            }
        });

        Button prizes = (Button) findViewById(R.id.game_prizes);
        prizes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(GameActivity.this, PrizesActivity.class));
            }
        });
    }

    /**
     * Started for a result so that a logout in the profile reaches onActivityResult. Both the
     * button and a profile notification open it this way.
     */
    private void openProfile() {
        startActivityForResult(new Intent(this, ProfileActivity.class), REQUEST_PROFILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a logout from the profile closes the game. Any other result, including
        // RESULT_CANCELED from a back press, keeps it open.
        if (requestCode == REQUEST_PROFILE && resultCode == RESULT_DISCONNECT) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The controller starts only if the check passes after the answer. After a refusal,
        // nothing in this class asks again.
        if (requestCode == REQUEST_LOCATION && LocationController.checkPermission(this)) {
            locationController.initialize();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.sendView(Analytics.Screens.GAME_CONTAINER);

        // A push payload stored by GcmIntentService names the screen to open.
        JSONObject notification = StorageController.get(StorageController.Stores.notification);
        if (notification.has("target")) {
            // The payload is removed before it is acted on, so coming back to this screen does not
            // reopen the same target. A target that fails to parse is still consumed.
            StorageController.remove(StorageController.Stores.notification);
            try {
                // valueOf throws for a name that is not in NotificationTarget, and the catch below
                // only logs it.
                switch (NotificationTarget.valueOf(notification.getString("target"))) {
                    case ranking:
                        startActivity(new Intent(this, RankingActivity.class));
                        break;
                    case profile:
                        openProfile();
                        break;
                    case rewards:
                        startActivity(new Intent(this, PrizesActivity.class));
                        break;
                    default:
                        // map and campaign stay on the map
                        break;
                }
            } catch (Throwable t) {
                Log.e(TAG, "Unknown notification target", t);
            }
        }
    }

    /**
     * Socket callbacks reach every screen that ever registered, so a closed game ignores them.
     */
    private void leaveToPrehome() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Stops a second failure, or one that reaches a game that is already closing, from
                // opening another prehome.
                if (!isFinishing()) {
                    gotoPrehome();
                    finish();
                }
            }
        });
    }

    @Override
    public void onAuthInvalid(JSONObject data) {
        leaveToPrehome();
    }

    @Override
    public void onAuthExpired(JSONObject data) {
        // Of the three auth failures, only an expired session runs SocketActivity's own handling
        // before leaving.
        super.onAuthExpired(data);
        leaveToPrehome();
    }

    @Override
    public void onAuthUnauthorized(JSONObject data) {
        leaveToPrehome();
    }

    @Override
    public void onItemListed(final JSONArray items) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The list is replaced whole on the UI thread. toList drops array entries that are
                // not JSON objects.
                LocationController.alSpotsCampaign = toList(items);
            }
        });
    }

    @Override
    public void onRewardListed(final JSONArray rewards) {
        // Stored at once on the socket thread, even if the game is closing; only the list swap
        // waits for the UI thread.
        StorageController.setJSONArr(rewards, StorageController.Stores.prizes);
        runOnUiThread(new Runnable() {
            public void run() {
                LocationController.alSpotsRewards = toList(rewards);
            }
        });
    }

    @Override
    public void onEngineMoved(JSONObject res) {
        bEngineMoved = true;
    }

    @Override
    public void onEngineRewarded(final JSONObject reward) {
        runOnUiThread(new Runnable() {
            public void run() {
                // A reward that arrives while the game is finishing is dropped: no lists are
                // cleared, no dialog is shown and nothing vibrates.
                if (isFinishing()) {
                    return;
                }
                // The next fixes rebuild the lists from the new replies.
                locationController.clearLists();
                startActivity(new Intent(GameActivity.this, HackingActivity.class));
                // The dialog belongs to this activity, not to HackingActivity, which was started
                // on the line above.
                showReward(reward);
                // Vibrates for 500 ms, and only when the "vibrate" setting is on.
                if (App.getSetting("vibrate")) {
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                }
            }
        });
    }

    private void showReward(JSONObject reward) {
        RedeemDialogWD2 dialog = new RedeemDialogWD2(this);
        try {
            // optString does not throw when "credits" is missing, unlike the getJSONObject and
            // getString calls on a gift.
            String credits = reward.optString("credits");
            // A gift shows its name. Otherwise the dialog shows the credit amount and the
            // localized credits word; for example, credits "50" becomes "50 " followed by that
            // word.
            if (reward.has("gift")) {
                dialog.SetDescription(reward.getJSONObject("gift").getString("name"));
            } else {
                dialog.SetDescription(credits + " " + getString(R.string.common_credits));
            }
            dialog.SetImage(R.drawable.ico_gift).SetShareTxt(R.string.common_close);
            dialog.SetCredits(credits);
        } catch (Throwable t) {
            Log.e(TAG, "Reward not shown in full", t);
        }
        dialog.show();
    }

    /**
     * Copies only the entries that are JSON objects. An empty array gives an empty list, and
     * skipped entries shift the indices of later ones.
     */
    private static ArrayList<JSONObject> toList(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }
}
