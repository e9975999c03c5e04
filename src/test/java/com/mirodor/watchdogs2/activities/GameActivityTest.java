/*
 * Robolectric tests of the map screen against the running game server. Each test signs up a fresh
 * user and grants location, starts GameActivity and feeds it location fixes through the shadow
 * LocationManager. It then waits for server replies to show up as map markers, recorded socket
 * callbacks, dialogs or started screens. Markers are told apart by the drawable their icon was
 * made from: to hack, targeted and hacked. A Recorder registered on the engine socket shows what
 * the server answered.
 */
package com.mirodor.watchdogs2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.AppTestSupport;
import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.api.sockets.Engine;
import com.mirodor.watchdogs2.controllers.LocationController;
import com.mirodor.watchdogs2.controllers.StorageController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends AppTestSupport {

    /**
     * Both permissions are granted together, as the activity asks for fine location first.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private GameActivity startGame() {
        signUpNewUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        return Robolectric.setupActivity(GameActivity.class);
    }

    /** The device reports a fix a second after the last, as its location provider would. */
    private static void fix(double lat, double lng) {
        // Advancing the main looper a second first runs pending tasks and keeps fixes one
        // simulated second apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // The fix carries the simulated clock's time, so it is not older than the device's notion
        // of now.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix reaches every listener the activity registered with the manager.
        shadowOf(manager).simulateLocation(location);
    }

    private static MapboxMap map() {
        MapboxMap[] map = new MapboxMap[1];
        // The map is read inside the callback. This relies on the callback running before
        // getMapAsync returns, which holds once the map is ready; otherwise null is returned.
        App.map.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static List<Marker> markersWithIcon(int drawable) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map().getMarkers()) {
            // Icons are compared by the resource id they were created from, which is how these
            // tests tell spot states apart.
            if (shadowOf(marker.getIcon().getDrawable()).getCreatedFromResId() == drawable) found.add(marker);
        }
        return found;
    }

    /** Two fixes: the first asks for the spots, the second draws them. */
    private static void walkInAt(double lat, double lng) {
        fix(lat, lng);
        // The first fix makes the app request spots. The server answers with four for this
        // position, filling alSpotsCampaign.
        waitFor("the spots", () -> LocationController.alSpotsCampaign != null && LocationController.alSpotsCampaign.size() == 4);
        fix(lat, lng);
        // Markers are only drawn on a later fix, so a second one is sent once the list is in.
        waitFor("the markers", () -> markersWithIcon(R.drawable.spot_to_hack).size() == 4);
    }

    @Test
    public void fixes_drawTheServersSpots_asMarkers() {
        startGame();
        walkInAt(48.85, 2.35);
        // Exactly four markers means the spots are the only markers on the map.
        assertEquals(4, map().getMarkers().size());
    }

    @Test
    public void tappingASpot_locksIt_andASecondTap_unlocksIt() throws Exception {
        startGame();
        walkInAt(48.85, 2.35);
        // Registered after the walk-in, so the recorder hears only the lock events that follow.
        Recorder engine = new Recorder();
        Engine.init_socket_handle(engine.listener);
        Marker spot = markersWithIcon(R.drawable.spot_to_hack).get(0);

        map().performMarkerClick(spot);

        JSONObject locked = (JSONObject) engine.await("onItemLocked");
        // The locked item's latitude must equal the tapped marker's exactly, with a delta of 0.
        assertEquals(spot.getPosition().getLatitude(), locked.getDouble("lat"), 0);
        assertEquals(R.drawable.spot_targeted, shadowOf(spot.getIcon().getDrawable()).getCreatedFromResId());
        assertTrue(GameActivity.bIsLocking);

        // Tapping the same spot again releases it, restoring its original icon.
        map().performMarkerClick(spot);

        engine.await("onItemUnlocked");
        assertEquals(R.drawable.spot_to_hack, shadowOf(spot.getIcon().getDrawable()).getCreatedFromResId());
        assertFalse(GameActivity.bIsLocking);
    }

    @Test
    public void reachingTheLockedSpot_hacksIt_showsTheReward_andStoresThePrize() throws Exception {
        // The setting is stored before the game starts, so the hack makes the device vibrate.
        StorageController.setJSONObj(new JSONObject().put("vibrate", true), StorageController.Stores.settings);
        GameActivity game = startGame();
        walkInAt(48.85, 2.35);
        Recorder engine = new Recorder();
        Engine.init_socket_handle(engine.listener);
        Marker spot = markersWithIcon(R.drawable.spot_to_hack).get(0);
        map().performMarkerClick(spot);
        engine.await("onItemLocked");

        // A fix at the locked spot's own coordinates counts as reaching it.
        fix(spot.getPosition().getLatitude(), spot.getPosition().getLongitude());

        waitFor("the redeem dialog", () -> ShadowDialog.getLatestDialog() instanceof RedeemDialogWD2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the 50 credits the server grants for this spot.
        assertEquals("50", ((TextView) dialog.findViewById(R.id.profile_credits)).getText().toString());
        assertEquals("Gift of " + spot.getTitle(), ((TextView) dialog.findViewById(R.id.txGiftText)).getText().toString());
        Intent hacking = shadowOf(game).getNextStartedActivity();
        assertEquals(HackingActivity.class.getName(), hacking.getComponent().getClassName());
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // A 500 ms vibration confirms the stored vibrate setting was honored.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        fix(48.85, 2.35);
        // Back at the start, the next fix stores the prize and splits the spots into three left to
        // hack and one reward.
        waitFor("the prize", () -> StorageController.getArray(StorageController.Stores.prizes).length() == 1);
        waitFor("the lists rebuilt", () -> LocationController.alSpotsCampaign.size() == 3 && LocationController.alSpotsRewards.size() == 1);
        fix(48.85, 2.35);
        // Another fix redraws the map with the hacked spot's new icon.
        waitFor("the hacked spot", () -> markersWithIcon(R.drawable.spot_hacked).size() == 1);
        assertEquals(spot.getPosition(), markersWithIcon(R.drawable.spot_hacked).get(0).getPosition());
        // The hacked spot replaces its marker rather than adding one, so four remain.
        assertEquals(4, map().getMarkers().size());
    }

    @Test
    public void aCampaignOfOneSpot_isDrawn_andCanBeLocked() throws Exception {
        startGame();
        JSONObject only = new JSONObject().put("id", "spot-only").put("name", "Spot 1").put("lat", 48.851).put("lng", 2.35);
        // The engine listeners are called directly with a one-element list, so the single-spot
        // case is tested without the server's four spots.
        for (Emitter.Listener listener : App.sockets.get("engine").listeners("items.listed")) {
            listener.call(new JSONArray().put(only));
        }
        // The list is already present, so one fix is enough to draw it.
        fix(48.85, 2.35);
        waitFor("the spot", () -> markersWithIcon(R.drawable.spot_to_hack).size() == 1);

        map().performMarkerClick(markersWithIcon(R.drawable.spot_to_hack).get(0));
        assertEquals(1, markersWithIcon(R.drawable.spot_targeted).size());
        assertTrue(GameActivity.bIsLocking);
    }

    @Test
    public void theMenuButtons_openTheirScreens() {
        GameActivity game = startGame();
        // Buttons and screens are parallel arrays; index i pairs a button with the screen it
        // should open.
        int[] buttons = {R.id.game_profile, R.id.game_ranking, R.id.game_prizes};
        Class<?>[] screens = {ProfileActivity.class, RankingActivity.class, PrizesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            game.findViewById(buttons[i]).performClick();
            // Each call takes the intent, so every round sees only its own click's screen.
            assertEquals(screens[i].getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aStoredPushTarget_opensItsScreen_once() throws Exception {
        signUpNewUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The target is stored before the game starts, so onCreate finds it.
        StorageController.setJSONObj(new JSONObject().put("target", "ranking"), StorageController.Stores.notification);
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        assertEquals(RankingActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // The target is removed once used, so the screen opens only once.
        assertFalse(StorageController.get(StorageController.Stores.notification).has("target"));

        // Clearing the intents stops the first game's leftovers from answering the next check.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        StorageController.setJSONObj(new JSONObject().put("target", "map"), StorageController.Stores.notification);
        game = Robolectric.setupActivity(GameActivity.class);
        // A "map" target starts no other screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void withoutASession_theGameGoesToThePrehome() {
        // No user signs up here, so no session is stored.
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        assertTrue(game.isFinishing());
        assertEquals(IntroVideoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInvalidSession_sendsTheGameToThePrehome() throws Exception {
        // The server does not know this session. The game starts and only leaves once the server
        // rejects it.
        StorageController.setJSONObj(new JSONObject().put("session", "expired-elsewhere"), StorageController.Stores.user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        // Finishing only after the server's reply shows the redirect comes from the rejection, not
        // from the stored state.
        assertFalse(game.isFinishing());

        // Sending auth.connect with the stale session makes the server's rejection reach the
        // screen's listeners.
        App.sockets.get("profile").emit("auth.connect", new JSONObject().put("session", "expired-elsewhere"));

        waitFor("the prehome", game::isFinishing);
        assertEquals(IntroVideoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLocationPermissions_itAsks_andStartsOnceGranted() {
        signUpNewUser();
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // Without permission a fix requests no spots, so the list stays null.
        fix(48.85, 2.35);
        assertNull(LocationController.alSpotsCampaign);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // The grant is handed to the activity directly, as the system would after the user accepts
        // the dialog.
        game.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // After the grant the normal walk-in draws the four spots.
        walkInAt(48.85, 2.35);
    }
}
