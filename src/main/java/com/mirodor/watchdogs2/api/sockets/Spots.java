/*
 * Subscribes one ISocketListener to the six spot events of the socket kept under "engine" in
 * App.sockets. init_socket_handle looks the socket up once and registers one Emitter.Listener per
 * event name. Each listener takes the event's first argument as a JSONObject, logs it and forwards
 * it to the matching listener method. The event name strings are the only link to the server, so
 * they must match what it emits.
 */
package com.mirodor.watchdogs2.api.sockets;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.api.interfaces.ISocketListener;

import org.json.JSONObject;

/**
 * Binds spot events from the "engine" socket to one listener.
 */
public class Spots
{
    /**
     * Each callback appends the listener's simple class name to this tag, so the log shows which
     * screen received the event.
     */
    private static String TAG = "WD2 / Socket_Spots";
    /**
     * These strings are the event names passed to Socket.on; renaming one silently stops that
     * callback from firing. They are not final, so code in the package can reassign them, but only
     * listeners registered after such a change use the new name.
     */
    static String Spots_inaccessible = "spots.inaccessible";
    static String Spots_listed = "spots.listed";
    static String Spots_created = "spots.created";
    static String Spots_updated = "spots.updated";
    static String Spots_removed = "spots.removed";
    static String Spots_invalid = "spots.invalid";

    /**
     * Each call adds another set of listeners to the shared socket. Callbacks run on the socket
     * client's event thread, not the UI thread.
     */
    public static void init_socket_handle(final ISocketListener _listener)
    {
        // The socket must already be stored under "engine" before this runs. All six listeners
        // bind to this one object, so a socket put under that key later gets none of them.
        Socket engine_socket = App.sockets.get("engine");

        /* spots.inaccessible results */
        engine_socket.on(Spots_inaccessible, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                // The payload is assumed to be a JSONObject in args[0]. An event sent with no
                // argument or with an array fails here on the socket thread before the listener is
                // reached.
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Spots_inaccessible + " " + data.toString());
                // The listener is the one captured at registration; no per-event check tells
                // whether its screen is still alive.
                _listener.onSpotsInaccessible(data);
            }
        });

        /* spots.listed results */
        engine_socket.on(Spots_listed, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Spots_listed + " " + data.toString());
                _listener.onSpotsListed(data);
            }
        });

        /* spots.created results */
        engine_socket.on(Spots_created, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Spots_created + " " + data.toString());
                _listener.onSpotsCreated(data);
            }
        });

        /* spots.updated results */
        engine_socket.on(Spots_updated, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Spots_updated + " " + data.toString());
                _listener.onSpotsUpdated(data);
            }
        });

        /* spots.removed results */
        engine_socket.on(Spots_removed, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Spots_removed + " " + data.toString());
                _listener.onSpotsRemoved(data);
            }
        });

        /* spots.invalid results */
        engine_socket.on(Spots_invalid, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Spots_invalid + " " + data.toString());
                _listener.onSpotsInvalid(data);
            }
        });
    };
};
