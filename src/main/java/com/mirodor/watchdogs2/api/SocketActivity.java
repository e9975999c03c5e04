/*
 * A base Android screen that, when created, opens the profile and engine socket connections
 * through Connection and registers itself to receive address, auth, campaign, engine, options and
 * profile events. It implements every ISocketListener callback with an empty default, so a
 * subclass overrides only the events it needs; token expiry and auth disconnect are the exceptions
 * and wipe stored data through StorageController. gotoPrehome and gotoGame use the shared
 * App.currentActivityContainer string to skip starting a screen that is already recorded as
 * current, and onPause and onStop clear that string.
 */
package com.mirodor.watchdogs2.api;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.activities.GameActivity;
import com.mirodor.watchdogs2.activities.IntroVideoActivity;
import com.mirodor.watchdogs2.api.interfaces.ISocketListener;
import com.mirodor.watchdogs2.api.sockets.Addresses;
import com.mirodor.watchdogs2.api.sockets.Auth;
import com.mirodor.watchdogs2.api.sockets.Campaigns;
import com.mirodor.watchdogs2.api.sockets.Engine;
import com.mirodor.watchdogs2.api.sockets.Options;
import com.mirodor.watchdogs2.api.sockets.Profile;
import com.mirodor.watchdogs2.api.sockets.Spots;
import com.mirodor.watchdogs2.controllers.StorageController;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SocketActivity extends AppCompatActivity implements ISocketListener {

    /**
     * Runs for every new instance, so each screen created registers itself again as the callback
     * target for each event group.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Campaigns.init_socket_handle looks up the "profile" socket in App.sockets and calls on()
        // on it directly, so the sockets must be set up before the handler registrations below.
        Connection.initProfileSocket(this);
        Connection.initEngineSocket(this);

        this.initSocketAddresses();
        this.initSocketAuth();
        this.initSocketCampaigns();
        this.initSocketEngine();
        this.initSocketOptions();
        this.initSocketProfile();
    }

    /**
     * Each initSocket method passes this activity to the matching socket class, which registers
     * the event handlers and calls back into the on-methods below; a subclass can override one to
     * change or drop that group.
     */
    public void initSocketAddresses()
    {
        Addresses.init_socket_handle(this);
    }

    public void initSocketAuth()
    {
        Auth.init_socket_handle(this);
    }

    public void initSocketCampaigns()
    {
        Campaigns.init_socket_handle(this);
    }

    public void initSocketEngine()
    {
        Engine.init_socket_handle(this);
    }

    public void initSocketOptions()
    {
        Options.init_socket_handle(this);
    }

    public void initSocketProfile()
    {
        Profile.init_socket_handle(this);
    }

    public void initSocketSpots()
    {
        Spots.init_socket_handle(this);
    }

    public void gotoPrehome()
    {
        // Does nothing if the marker already names IntroVideoActivity, which stops repeated calls
        // from stacking intro screens.
        if (!IntroVideoActivity.class.getSimpleName().equals(App.currentActivityContainer))
        {
            // The marker is set before starting, so a second call made before this screen pauses
            // is ignored.
            App.currentActivityContainer = IntroVideoActivity.class.getSimpleName();
            Intent PrehomeIntent = new Intent(App.getAppContext(), IntroVideoActivity.class);
            // Starting from the application context rather than an activity needs NEW_TASK;
            // CLEAR_TOP finishes any activities above an existing IntroVideoActivity instead of
            // adding a new one on top.
            PrehomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            App.getAppContext().startActivity(PrehomeIntent);
        }
    }

    public void gotoGame()
    {
        if (GameActivity.class.getSimpleName().equals(App.currentActivityContainer))
        {
            return;
        }

        // No move to the game while the app is exiting, even if the marker allows it.
        if (App.isExiting)
        {
            return;
        }

        App.currentActivityContainer = GameActivity.class.getSimpleName();
        Intent GameIntent = new Intent(App.getAppContext(), GameActivity.class);
        // CLEAR_TASK only takes effect together with the NEW_TASK flag added next, making
        // GameActivity the root of a fresh task.
        GameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); /*Cancel all activities */
        GameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getAppContext().startActivity(GameIntent);
    }

    @Override
    protected void onStart()
    {
        Log.d(this.getLocalClassName(), "onStart");
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        Log.d(this.getLocalClassName(), "onResume");
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Clearing here makes the guard short-lived: gotoGame sets the marker to "GameActivity",
        // then this calling screen pauses and resets it to null, so the check only blocks calls
        // made before that pause.
        App.currentActivityContainer = null;
        Log.d(this.getLocalClassName(), "onPause");
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Cleared again on stop so the marker never outlives a hidden screen.
        App.currentActivityContainer = null;
        Log.d(this.getLocalClassName(), "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * socket.io connected success
     */
    public void onSocketConnected()
    {
    }

    /**
     * socket.io disconnected
     */
    public void onSocketDisconnected()
    {
    }

    /**
     * Registered success
     */
    public void onAuthRegistered(JSONObject data)
    {
    }

    /**
     * Jwt verified ok
     */
    public void onAuthConnected(JSONObject data)
    {
    }

    /**
     * Invalid Jwt
     */
    public void onAuthInvalid(JSONObject data)
    {
    }

    /**
     * Expired Jwt, need to login again.
     */
    public void onAuthExpired(JSONObject data)
    {
        // An expired token means logging in again, so locally stored data is reset.
        new StorageController().reset();
    }

    public void onAuthUnauthorized(JSONObject data)
    {
    }

    public void onAuthForbiden(JSONObject data)
    {
    }

    public void onAuthFailed(JSONObject data)
    {
    }

    /**
     * Losing the auth connection also resets stored data, the same as an expired token.
     */
    public void onAuthDisconnected()
    {
        new StorageController().reset();
    }

    /**
     * List campaigns joined available.
     */
    public void onCampaignListed(JSONArray JoinedCampaignList)
    {
    }

    /**
     * Campaign leave.
     */
    public void onCampaignLeaved(JSONObject CurrentCampaign)
    {
    }

    /**
     * Campaign inaccessible.
     */
    public void onCampaignInaccessible(JSONObject CurrentCampaign)
    {
    }

    /**
     * Campaign join.
     */
    public void onCampaignJoined(JSONObject CurrentCampaign)
    {
    }

    /**
     * Engine, item and reward callbacks are empty defaults; they do nothing unless a subclass
     * overrides them.
     */
    public void onEngineRewarded(JSONObject reward)
    {
    }

    public void onItemListed(JSONArray items)
    {
    }

    public void onItemLocked(JSONObject item)
    {
    }

    public void onItemUnlocked()
    {
    }

    public void onRewardListed(JSONArray rewards)
    {
    }

    public void onEngineListed(JSONArray res)
    {
    }

    public void onEngineRedeemed(JSONObject res)
    {
    }

    public void onEngineMoved(JSONObject res)
    {
    }

    @Override
    public void onOptionsListed(JSONObject options) {
    }

    @Override
    public void onOptionsAcquired(JSONObject options) {
    }

    @Override
    public void onOptionsInaccessible(JSONObject options) {
    }

    @Override
    public void onProfileUpdated(JSONObject user) {
    }

    @Override
    public void onProfileRead(JSONObject user) {
    }

    @Override
    public void onProfileInvalid(JSONObject user) {
    }

    @Override
    public void onProfileAttached(JSONObject user) {
    }

    @Override
    public void onProfileUploaded(JSONObject user) {
    }

    @Override
    public void onAddressesListed(JSONArray addresses) {
    }

    @Override
    public void onAddressesCreated(JSONObject address) {
    }

    @Override
    public void onAddressesUpdated() {
    }

    @Override
    public void onAddressesRemoved(JSONObject address) {
    }

    @Override
    public void onAddressesInvalid(JSONObject address) {
    }

    @Override
    public void onAddressesInaccessible(JSONObject address) {
    }

    /**
     * Spot socket event handler stubs
     */
    public void onSpotsInaccessible(JSONObject res) {}
    public void onSpotsListed(JSONObject res) {}
    public void onSpotsCreated(JSONObject res) {}
    public void onSpotsUpdated(JSONObject res) {}
    public void onSpotsRemoved(JSONObject res) {}
    public void onSpotsInvalid(JSONObject res) {}
}
