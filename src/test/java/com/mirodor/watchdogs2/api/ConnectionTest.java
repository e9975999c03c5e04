/*
 * Robolectric tests of the socket layer against the server. The splash sends a stored session over
 * auth, and replies either land in the user store or reach the callbacks registered through the
 * Auth, Campaigns, Engine and profile handlers. The profile socket is created once and then
 * shared. The tests register Recorder listeners to observe callbacks by name and order.
 */
package com.mirodor.watchdogs2.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.github.nkzawa.socketio.client.Socket;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.AppTestSupport;
import com.mirodor.watchdogs2.activities.SplashActivity;
import com.mirodor.watchdogs2.api.sockets.Auth;
import com.mirodor.watchdogs2.api.sockets.Campaigns;
import com.mirodor.watchdogs2.api.sockets.Engine;
import com.mirodor.watchdogs2.controllers.StorageController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppTestSupport {

    /**
     * Leaves only a session in the user store, so any id or email found later must have come from
     * a server reply.
     */
    private static void storeOnly(String session) throws Exception {
        StorageController.remove(StorageController.Stores.user);
        StorageController.setJSONObj(new JSONObject().put("session", session), StorageController.Stores.user);
    }

    @Test
    public void splashSendsTheStoredSession_andTheConnectedUserIsStored() throws Exception {
        JSONObject user = signUpNewUser();
        storeOnly(user.getString("session"));

        Robolectric.setupActivity(SplashActivity.class);

        waitFor("the user from auth.connected", () -> storedUser().has("id"));
        assertEquals(user.getString("id"), storedUser().getString("id"));
        assertEquals(user.getString("session"), App.getSession());
    }

    @Test
    public void anUnknownSession_getsAuthInvalid_andStoresNoUser() throws Exception {
        storeOnly("unknown-session");
        Recorder recorder = new Recorder();
        // The one recorder hears both the connection events and the auth replies.
        Connection.initProfileSocket(recorder.listener);
        Auth.init_socket_handle(recorder.listener);

        Robolectric.setupActivity(SplashActivity.class);

        assertTrue(recorder.await("onAuthInvalid") instanceof JSONObject);
        // An invalid session must not also be reported as connected.
        assertEquals(null, recorder.find("onAuthConnected"));
        assertEquals(false, storedUser().has("id"));
    }

    @Test
    public void aLaterListener_reusesTheSocket_andHearsAtOnceThatItIsConnected() {
        Recorder first = new Recorder();
        Connection.initProfileSocket(first.listener);
        first.await("onSocketConnected");
        Socket socket = App.sockets.get("profile");

        Recorder second = new Recorder();
        // The second registration must reuse the same socket and, because that socket is already
        // connected, tell the new listener at once. Using find rather than await checks that no
        // waiting was needed.
        Connection.initProfileSocket(second.listener);

        assertSame(socket, App.sockets.get("profile"));
        assertNotNull(second.find("onSocketConnected"));
    }

    @Test
    public void profileRead_landsInTheUserStore() throws Exception {
        JSONObject user = signUpNewUser();
        storeOnly(user.getString("session"));

        // Emitting straight on the socket skips the UI. The reply must fill in the email while the
        // stored session is kept.
        App.sockets.get("profile").emit("profile.read");

        waitFor("the user from profile.read", () -> storedUser().has("email"));
        assertEquals(user.getString("email"), storedUser().getString("email"));
        assertEquals(user.getString("session"), storedUser().getString("session"));
    }

    @Test
    public void campaignJoin_reachesOnCampaignJoined_thenTheListFollows() throws Exception {
        signUpNewUser();
        Recorder recorder = new Recorder();
        Campaigns.init_socket_handle(recorder.listener);

        App.sockets.get("profile").emit("campaigns.join", new JSONObject().put("id", "ubisoft0001"));

        assertEquals("ubisoft0001", ((JSONObject) recorder.await("onCampaignJoined")).getString("id"));
        JSONArray listed = (JSONArray) recorder.await("onCampaignListed");
        assertEquals("ubisoft0001", listed.getJSONObject(0).getString("id"));
        // The recorded order shows the campaign list arriving after the join reply.
        assertTrue(recorder.indexOf("onCampaignJoined") < recorder.indexOf("onCampaignListed"));
    }

    @Test
    public void engineEvents_reachTheirCallbacks_withTheirPayloadTypes() throws Exception {
        JSONObject user = signUpNewUser();
        Recorder recorder = new Recorder();
        Engine.init_socket_handle(recorder.listener);
        Socket engine = App.sockets.get("engine");

        // Both requests go on the engine socket and carry the session; the list request also gives
        // a position.
        engine.emit("items.list", new JSONObject().put("session", user.getString("session")).put("lat", 48.85).put("lng", 2.35));
        engine.emit("items.unlock", new JSONObject().put("session", user.getString("session")));

        JSONArray items = (JSONArray) recorder.await("onItemListed");
        // The server answers this list request with four items.
        assertEquals(4, items.length());
        recorder.await("onItemUnlocked");
    }
}
