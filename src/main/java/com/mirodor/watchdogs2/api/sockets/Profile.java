/*
 * Registers five listeners on the "profile" socket. Each casts the first argument to a JSONObject,
 * logs it with the listener's class name and forwards it to the matching ISocketListener method.
 * Of the five, only the read event writes to storage, and the write comes before the listener
 * runs, so the listener can already read the user from the store.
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
 * Binds profile events from the "profile" socket to one listener. profile.read stores the
 * user it carries, so the stored user reflects the server.
 */
public class Profile
{
    private static String TAG = "WD2 / Socket_Profile";
    /**
     * Event names that the listeners below are keyed on; socket.io matches them exactly.
     */
    static String Profile_updated = "profile.updated";
    static String Profile_read = "profile.read";
    static String Profile_invalid = "profile.invalid";
    static String Profile_attached = "profile.attached";
    static String Profile_uploaded = "profile.uploaded";

    /**
     * Each call adds another set of listeners to the shared socket. Callbacks run on the socket
     * client's event thread, not the UI thread.
     */
    public static void init_socket_handle(final ISocketListener _listener)
    {
        // Looked up at call time, so Connection must already have stored the "profile" socket in
        // App.sockets.
        Socket profile_socket = App.sockets.get("profile");

        /* profile.updated results */
        profile_socket.on(Profile_updated, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Profile_updated + " " + data.toString());
                // An update does not touch the user store. In the shown code, the stored user
                // changes only on profile.read or on auth.connected and auth.registered.
                _listener.onProfileUpdated(data);
            }
        });

        /* profile.read results */
        profile_socket.on(Profile_read, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Profile_read + " " + data.toString());
                // Writes the whole user from the reply to the user store, on the socket thread and
                // before the listener hears the event.
                StorageController.setJSONObj(data, StorageController.Stores.user);
                _listener.onProfileRead(data);
            }
        });

        /* profile.invalid results */
        profile_socket.on(Profile_invalid, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Profile_invalid + " " + data.toString());
                _listener.onProfileInvalid(data);
            }
        });

        /* profile.attached results */
        profile_socket.on(Profile_attached, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Profile_attached + " " + data.toString());
                _listener.onProfileAttached(data);
            }
        });

        /* profile.uploaded results */
        profile_socket.on(Profile_uploaded, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Profile_uploaded + " " + data.toString());
                // Like every handler here, this runs on the socket client's thread, so a listener
                // that updates views must post back to the UI thread.
                _listener.onProfileUploaded(data);
            }
        });
    };
};
