/*
 * Registers one listener per event on the "engine" socket kept in App.sockets, covering item lists
 * and locks, reward lists, rewards, engine lists, redemptions and moves. Each listener logs the
 * first event argument and forwards it to the matching ISocketListener method. items.listed,
 * rewards.listed and engine.listed carry a JSONArray, items.unlocked carries nothing, and the rest
 * carry a JSONObject. Nothing is stored here. GameActivity's handlers, for example, turn the item
 * and reward lists into its map spot lists.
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
 * Binds item, reward and engine events from the "engine" socket to one listener.
 */
public class Engine
{
    private static String TAG = "WD2 / Socket_Engine";
    /**
     * Event names that the listeners below are keyed on; socket.io matches them exactly.
     */
    static String Items_listed = "items.listed";
    static String Items_locked = "items.locked";
    static String Items_unlocked = "items.unlocked";
    static String Rewards_listed = "rewards.listed";
    static String Engine_rewarded = "engine.rewarded";
    static String Engine_listed = "engine.listed";
    static String Engine_redeemed = "engine.redeemed";
    static String Engine_moved = "engine.moved";

    /**
     * Each call adds another set of listeners to the shared socket. Callbacks run on the socket
     * client's event thread, not the UI thread.
     */
    public static void init_socket_handle(final ISocketListener _listener)
    {
        // Uses the separate "engine" socket, which must already be in App.sockets when this is
        // called.
        Socket engine_socket = App.sockets.get("engine");

        /* items.listed results */
        engine_socket.on(Items_listed, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                // The cast expects a JSON array. Another shape throws on the socket thread before
                // the listener is called.
                JSONArray data = (JSONArray)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Items_listed + " " + data.toString());
                _listener.onItemListed(data);
            }
        });

        /* items.locked results */
        engine_socket.on(Items_locked, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Items_locked + " " + data.toString());
                _listener.onItemLocked(data);
            }
        });

        /* items.unlocked results */
        engine_socket.on(Items_unlocked, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Items_unlocked);
                // No argument is read, so the listener gets no data for an unlock.
                _listener.onItemUnlocked();
            }
        });

        /* rewards.listed results */
        engine_socket.on(Rewards_listed, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONArray data = (JSONArray)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Rewards_listed + " " + data.toString());
                // The reward list is another array. GameActivity stores it as prizes and also
                // shows it on the map.
                _listener.onRewardListed(data);
            }
        });

        /* engine.rewarded results */
        engine_socket.on(Engine_rewarded, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Engine_rewarded + " " + data.toString());
                // GameActivity's listener reacts by clearing its spot lists and showing the
                // reward, both posted to the UI thread.
                _listener.onEngineRewarded(data);
            }
        });

        /* engine.listed results */
        engine_socket.on(Engine_listed, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONArray data = (JSONArray)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Engine_listed + " " + data.toString());
                // Listed engine entries also arrive as an array, like items.listed and
                // rewards.listed.
                _listener.onEngineListed(data);
            }
        });

        /* engine.redeemed results */
        engine_socket.on(Engine_redeemed, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Engine_redeemed + " " + data.toString());
                _listener.onEngineRedeemed(data);
            }
        });

        /* engine.moved results */
        engine_socket.on(Engine_moved, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject data = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Engine_moved + " " + data.toString());
                // GameActivity only raises its bEngineMoved flag on this event and ignores the
                // payload.
                _listener.onEngineMoved(data);
            }
        });
    };
};
