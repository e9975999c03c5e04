/*
 * Registers one socket.io listener per address event on the "profile" socket kept in App.sockets.
 * Each listener casts the first event argument, logs it with the event name and the listener's
 * class, and forwards it to the matching ISocketListener method. The list arrives as a JSONArray
 * and single results as a JSONObject. addresses.updated passes nothing on to the listener.
 */
package com.mirodor.watchdogs2.api.sockets;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.api.interfaces.ISocketListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds address events from the "profile" socket to one listener.
 */
public class Addresses
{
    private static String TAG = "WD2 / Socket_Addresses";
    /**
     * Event names that the listeners below are keyed on. Matching is exact, so each must equal the
     * name the socket emits.
     */
    static String Addresses_listed = "addresses.listed";
    static String Addresses_created = "addresses.created";
    static String Addresses_updated = "addresses.updated";
    static String Addresses_removed = "addresses.removed";
    static String Addresses_invalid = "addresses.invalid";
    static String Addresses_inaccessible = "addresses.inaccessible";

    /**
     * Each call adds another set of listeners to the shared socket. Callbacks run on the socket
     * client's event thread, not the UI thread.
     */
    public static void init_socket_handle(final ISocketListener _listener)
    {
        // Looked up at call time, so the "profile" socket must already be stored in App.sockets,
        // as Connection does, before this is called.
        Socket profile_socket = App.sockets.get("profile");

        /* addresses.listed results */
        profile_socket.on(Addresses_listed, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                // The cast expects a JSON array. A payload of another shape throws
                // ClassCastException on the socket thread, and the listener is not called.
                JSONArray data = (JSONArray)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Addresses_listed + " " + data.toString());
                _listener.onAddressesListed(data);
            }
        });

        /* addresses.created results */
        profile_socket.on(Addresses_created, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                // Single-address results come as one JSON object, unlike the listed array.
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Addresses_created + " " + data.toString());
                _listener.onAddressesCreated(data);
            }
        });

        /* addresses.updated results */
        profile_socket.on(Addresses_updated, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                // No argument is read, so any payload sent with this event is ignored.
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Addresses_updated);
                _listener.onAddressesUpdated();
            }
        });

        /* addresses.removed results */
        profile_socket.on(Addresses_removed, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Addresses_removed + " " + data.toString());
                _listener.onAddressesRemoved(data);
            }
        });

        /* addresses.invalid results */
        profile_socket.on(Addresses_invalid, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Addresses_invalid + " " + data.toString());
                _listener.onAddressesInvalid(data);
            }
        });

        /* addresses.inaccessible results */
        profile_socket.on(Addresses_inaccessible, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Addresses_inaccessible + " " + data.toString());
                // This is the last of the six handlers; all of them hold a reference to the same
                // listener.
                _listener.onAddressesInaccessible(data);
            }
        });
    };
};
