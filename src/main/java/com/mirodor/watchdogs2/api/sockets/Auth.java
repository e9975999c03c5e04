/*
 * Registers one listener per auth event on the "profile" socket. Each casts the first argument,
 * logs it with the listener's class name and forwards it to the matching ISocketListener method.
 * For auth.connected and auth.registered, the user is written to the user store before the
 * listener runs, so a screen reacting to either event already finds the new session. Only
 * auth.connected also registers the push profile. auth.disconnected passes no data.
 */
package com.mirodor.watchdogs2.api.sockets;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.api.interfaces.ISocketListener;
import com.mirodor.watchdogs2.controllers.StorageController;

import org.json.JSONObject;

/**
 * Binds authentication events from the "profile" socket to one listener. The user that
 * auth.connected and auth.registered carry is stored, with its session, before the listener hears it.
 */
public class Auth
{
    private static String TAG = "WD2 / Socket_Auth";
    /**
     * Event names that the listeners below are keyed on; socket.io matches them exactly.
     */
    static String Auth_connected = "auth.connected";
    static String Auth_registered = "auth.registered";
    static String Auth_expired = "auth.expired";
    static String Auth_invalid = "auth.invalid";
    static String Auth_unauthorized = "auth.unauthorized";
    static String Auth_forbiden = "auth.forbiden";
    static String Auth_failed = "auth.failed";
    static String Auth_disconnected = "auth.disconnected";

    /**
     * Each call adds another set of listeners to the shared socket. Callbacks run on the socket
     * client's event thread, not the UI thread.
     */
    public static void init_socket_handle(final ISocketListener _listener)
    {
        // The "profile" socket must already be in App.sockets; the lookup happens at call time.
        Socket profile_socket = App.sockets.get("profile");

        /* auth.connected results */
        profile_socket.on(Auth_connected, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Auth_connected + " " + data.toString());
                // The user carries its new session; storing it also sets App's session.
                StorageController.setJSONObj(data, StorageController.Stores.user);
                // Called after the store and before the listener, on the socket thread.
                // auth.registered does not make this call.
                App.registerPushProfile();
                // The listener hears last, after both the store and the push registration are
                // done.
                _listener.onAuthConnected(data);
            }
        });

        /* auth.registered results */
        profile_socket.on(Auth_registered, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Auth_registered + " " + data.toString());
                // The user carries its new session; storing it also sets App's session.
                StorageController.setJSONObj(data, StorageController.Stores.user);
                // The stored user is in place here too, but the push profile is not registered on
                // this path.
                _listener.onAuthRegistered(data);
            }
        });

        /* auth.expired results */
        profile_socket.on(Auth_expired, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Auth_expired + " " + data.toString());
                // Nothing is cleared from storage here; reacting to the expired session is left to
                // the listener.
                _listener.onAuthExpired(data);
            }
        });

        /* auth.invalid results */
        profile_socket.on(Auth_invalid, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Auth_invalid + " " + data.toString());
                _listener.onAuthInvalid(data);
            }
        });

        /* auth.unauthorized results */
        profile_socket.on(Auth_unauthorized, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Auth_unauthorized + " " + data.toString());
                _listener.onAuthUnauthorized(data);
            }
        });

        /* auth.forbiden results */
        profile_socket.on(Auth_forbiden, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Auth_forbiden + " " + data.toString());
                _listener.onAuthForbiden(data);
            }
        });

        /* auth.failed results */
        profile_socket.on(Auth_failed, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Auth_failed + " " + data.toString());
                _listener.onAuthFailed(data);
            }
        });

        /* auth.disconnected results */
        profile_socket.on(Auth_disconnected, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                // No payload is read from this event.
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Auth_disconnected);
                _listener.onAuthDisconnected();
            }
        });
    };
};
