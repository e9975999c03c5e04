/*
 * Base class for the app's Robolectric tests. Before each test it makes sure the game server is
 * running at the app's configured server_url. After each test it strips socket listeners and
 * resets the static game state that tests share. waitFor polls a condition while pumping the main
 * looper. Recorder captures socket callbacks made on other threads, and the sign-up and startNext
 * helpers drive screens as a user would.
 */
package com.mirodor.watchdogs2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;
import com.mirodor.watchdogs2.controllers.LocationController;
import com.mirodor.watchdogs2.controllers.StorageController;

import gameserver.GameServer;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the game server stand-in once, and gives each test fresh sockets and game state. */
public abstract class AppTestSupport {

    @Before
    public void startServer() {
        // Runs before every test with the URL from the app's own resources, so the app and the
        // server agree on the address.
        GameServer.ensureStarted(RuntimeEnvironment.getApplication().getString(R.string.server_url));
    }

    /** The sockets live on, as in one process; the listeners of this test's screens go. */
    @After
    public void resetState() {
        // off() drops every listener, including those activities registered. Without it, callbacks
        // from earlier tests' screens would still fire on the live sockets.
        for (Socket socket : App.sockets.values()) {
            socket.off();
        }
        App.currentActivityContainer = "null";
        App.isExiting = false;
        // Spot lists, the targeted marker and the container name are statics, so they would
        // otherwise leak into the next test.
        new LocationController().clearLists();
        LocationController.targetedMarker = null;
        LocationController.alSpotsCampaign = null;
        LocationController.alSpotsRewards = null;
    }

    /** Waits, at most thirty seconds, for a condition while the main looper runs. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is real wall time, so a missing server reply fails after thirty seconds
        // rather than hanging.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // Tasks posted to the main thread, such as UI updates from socket callbacks, run
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The looper's clock and real time both advance 20 ms, so delayed UI tasks become due
            // while socket threads keep working. That is about 1500 rounds before the timeout.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** An ISocketListener that records each callback it hears, with its arguments. */
    public static class Recorder {
        /**
         * Socket callbacks add entries from their own thread while the test thread iterates, so a
         * copy-on-write list avoids concurrent modification.
         */
        public final List<Object[]> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
        /**
         * The dynamic proxy answers every ISocketListener method, so a test needs no hand-written
         * stub.
         */
        public final com.mirodor.watchdogs2.api.interfaces.ISocketListener listener =
                (com.mirodor.watchdogs2.api.interfaces.ISocketListener) java.lang.reflect.Proxy.newProxyInstance(
                        getClass().getClassLoader(),
                        new Class<?>[]{com.mirodor.watchdogs2.api.interfaces.ISocketListener.class},
                        (proxy, method, args) -> {
                            // Object methods are not recorded. equals compares identity, and
                            // hashCode or toString run on the Recorder itself, since this in the
                            // lambda is the Recorder.
                            if (method.getDeclaringClass() == Object.class) {
                                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
                            }
                            // Only the method name and first argument are kept, with null for a
                            // call that has no arguments.
                            calls.add(new Object[]{method.getName(), args == null ? null : args[0]});
                            return null;
                        });

        /** The argument of the first call of that name, once it has come. */
        public Object await(String name) {
            // find runs again after the wait because the condition only proved a match exists.
            waitFor(name, () -> find(name) != null);
            return find(name)[1];
        }

        public Object[] find(String name) {
            for (Object[] call : calls) {
                if (call[0].equals(name)) return call;
            }
            return null;
        }

        /**
         * Index positions let a test check the order in which callbacks arrived.
         */
        public int indexOf(String name) {
            for (int i = 0; i < calls.size(); i++) {
                if (calls.get(i)[0].equals(name)) return i;
            }
            return -1;
        }
    }

    public static JSONObject storedUser() {
        return StorageController.get(StorageController.Stores.user);
    }

    /** Signs a new user in through the prehome's own form, leaving its session stored. */
    public static JSONObject signUpNewUser() {
        // setupActivity runs the screen through create, start and resume, so its form is live
        // before it is filled.
        Activity intro = Robolectric.setupActivity(com.mirodor.watchdogs2.activities.IntroVideoActivity.class);
        ((TextView) intro.findViewById(R.id.intro_email)).setText("agent-" + UUID.randomUUID() + "@example.org");
        ((TextView) intro.findViewById(R.id.intro_password)).setText("secret");
        intro.findViewById(R.id.intro_login).performClick();
        // A fresh random email means each call creates a new account, and the server's reply
        // stores the session.
        waitFor("sign-up", () -> storedUser().has("session"));
        waitFor("prehome closes", intro::isFinishing);
        return storedUser();
    }

    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        // The intent is passed on, so the screen gets the extras the previous activity put in it.
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
