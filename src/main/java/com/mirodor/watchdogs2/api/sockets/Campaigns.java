/*
 * Binds the four campaign events on the "profile" socket from App.sockets to one
 * ICampaignListener. Each handler casts the first event argument to a JSONArray for the list or a
 * JSONObject for the others, logs it, and forwards it to the matching listener method. After a
 * join or a leave, the handler first emits "campaigns.list", so the server's answer later arrives
 * as campaigns.listed and reaches onCampaignListed with the refreshed list. Listener methods are
 * invoked from the socket client's event thread, not Android's main thread.
 */
package com.mirodor.watchdogs2.api.sockets;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.mirodor.watchdogs2.App;
import com.mirodor.watchdogs2.api.interfaces.ICampaignListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class Campaigns
{
    /**
     * Log tag prefix; each log line adds the listener's class name to it.
     */
    private static String TAG = "WD2 / Socket_Campaigns";
    /**
     * on Campaigns listed
     */
    static String Campaigns_listed = "campaigns.listed";

// socket.io callback join campaign success
    static String Campaigns_joined = "campaigns.joined";

    //socket.io callback campaign leaved success
    static String Campaigns_leaved = "campaigns.leaved";

// socket.io callback on campaign inaccessible
    static String Campaigns_inaccessible = "campaigns.inaccessible";

    /**
     * The "profile" socket must already be in App.sockets. Each call adds its handlers alongside
     * any registered earlier without removing them, so earlier listeners keep receiving events.
     */
    public static void init_socket_handle(final ICampaignListener _listener)
    {
        Socket profile_socket = App.sockets.get("profile");
        profile_socket.on(Campaigns_listed, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                // Throws if the event has no argument or the first one is not a JSONArray.
                JSONArray JoinedCampaignList = (JSONArray)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Campaigns_listed + " " + JoinedCampaignList.toString());
                _listener.onCampaignListed(JoinedCampaignList);
            }
        });

        /* campaigns.joined results */
        profile_socket.on(Campaigns_joined, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject CurrentCampaign = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Campaigns_joined + " " + CurrentCampaign.toString());
                Socket profile = App.sockets.get("profile");
                // Asks the server for the updated list; the answer is handled asynchronously by
                // the campaigns.listed handler, not returned here.
                profile.emit("campaigns.list");
                _listener.onCampaignJoined(CurrentCampaign);
            }
        });


        /* campaigns.leaved results */
        profile_socket.on(Campaigns_leaved, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                JSONObject CurrentCampaign = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Campaigns_leaved + " " + CurrentCampaign.toString());
                Socket profile = App.sockets.get("profile");
                // Same refresh as after a join, so the list also reflects the campaign just left.
                profile.emit("campaigns.list");
                _listener.onCampaignLeaved(CurrentCampaign);
            }
        });

        /* campaigns.inaccessible results */
        profile_socket.on(Campaigns_inaccessible, new Emitter.Listener()
        {
            @Override
            public void call(Object... args)
            {
                // Unlike a join or a leave, an inaccessible campaign sends no list refresh.
                JSONObject CurrentCampaign = (JSONObject)args[0];
                Log.d(TAG + " " + _listener.getClass().getSimpleName(), Campaigns_inaccessible + " " + CurrentCampaign.toString());
                _listener.onCampaignInaccessible(CurrentCampaign);
            }
        });
    };
};
