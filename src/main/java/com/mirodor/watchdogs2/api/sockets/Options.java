/*
 * Registers listeners for options.listed, options.acquired and options.inaccessible on the
 * "profile" socket. Each casts the first argument to a JSONObject, logs it with the listener's
 * class name and forwards it to the matching ISocketListener method. Nothing is stored here.
 */
package com.mirodor.watchdogs2.api.sockets;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.api.interfaces.ISocketListener;

import org.json.JSONObject;

/**
 * Binds option events from the "profile" socket to one listener.
 */
public class Options
{
    private static String TAG = "WD2 / Socket_Options";
    /**
     * Event names that the listeners below are keyed on; they must match the emitted names
     * exactly.
     */
    static String Options_listed = "options.listed";
    static String Options_acquired = "options.acquired";
    static String Options_inaccessible = "options.inaccessible";

    /**
     * Each call adds another set of listeners to the shared socket. Callbacks run on the socket
     * client's event thread, not the UI thread.
     */
    public static void init_socket_handle(final ISocketListener _listener)
    {
        // The "profile" socket must already be in App.sockets when this is called.
        Socket profile_socket = App.sockets.get("profile");

        /* options.listed results */
        profile_socket.on(Options_listed, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                // Unlike the address and item lists, options.listed arrives as one JSON object
                // rather than an array.
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Options_listed + " " + data.toString());
                _listener.onOptionsListed(data);
            }
        });

        /* options.acquired results */
        profile_socket.on(Options_acquired, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Options_acquired + " " + data.toString());
                _listener.onOptionsAcquired(data);
            }
        });

        /* options.inaccessible results */
        profile_socket.on(Options_inaccessible, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Options_inaccessible + " " + data.toString());
                // A payload that is not a JSON object throws on the socket thread, and the
                // listener is not called.
                _listener.onOptionsInaccessible(data);
            }
        });
    };
};
