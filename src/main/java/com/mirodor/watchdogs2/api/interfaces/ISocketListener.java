/*
 * Merges the connection and campaign contracts with callbacks for auth, item, reward, engine,
 * options, profile, address and spot events, so one object can receive every socket event group.
 * Most groups pair an initSocket method that registers handlers with on-methods that receive the
 * event payload as a JSONObject or JSONArray. Items, rewards and spots have no init method in this
 * contract. SocketActivity implements every method, with empty bodies except token expiry and auth
 * disconnect.
 */
package com.mirodor.watchdogs2.api.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ISocketListener extends IConnectionListener, ICampaignListener
{
    /*auth sockets*/
    public void initSocketAuth();
    public void onAuthExpired(JSONObject AuthTokenData);
    public void onAuthConnected(JSONObject AuthTokenData);
    public void onAuthRegistered(JSONObject AuthTokenData);
    public void onAuthInvalid(JSONObject AuthTokenData);
    public void onAuthUnauthorized(JSONObject AuthTokenData);
    public void onAuthForbiden(JSONObject AuthTokenData);
    public void onAuthFailed(JSONObject AuthTokenData);
    /**
     * onAuthDisconnected, onItemUnlocked and onAddressesUpdated take no payload, so
     * implementations get no data about the event.
     */
    public void onAuthDisconnected();

    public void onItemListed(JSONArray items);
    public void onItemLocked(JSONObject item);
    public void onItemUnlocked();

    public void onRewardListed(JSONArray rewards);
    public void onEngineRewarded(JSONObject reward);

    /*engine sockets*/
    public void initSocketEngine();
    public void onEngineListed(JSONArray res);
    public void onEngineRedeemed(JSONObject res);
    public void onEngineMoved(JSONObject res);



    /*options sockets*/
    public void initSocketOptions();
    public void onOptionsListed(JSONObject options);
    public void onOptionsAcquired(JSONObject options);
    public void onOptionsInaccessible(JSONObject options);



    /*profile sockets*/
    public void initSocketProfile();
    public void onProfileUpdated(JSONObject user);
    public void onProfileRead(JSONObject user);
    public void onProfileInvalid(JSONObject user);
    public void onProfileAttached(JSONObject user);
    public void onProfileUploaded(JSONObject user);




    /*addresses sockets*/
    public void initSocketAddresses();
    public void onAddressesListed(JSONArray addresses);
    public void onAddressesCreated(JSONObject address);
    public void onAddressesUpdated();
    public void onAddressesRemoved(JSONObject address);
    public void onAddressesInvalid(JSONObject address);
    public void onAddressesInaccessible(JSONObject address);

    /*spot sockets*/
    public void onSpotsInaccessible(JSONObject res);
    /**
     * Unlike addresses, a spot listing arrives as a JSONObject, not a JSONArray.
     */
    public void onSpotsListed(JSONObject res);
    public void onSpotsCreated(JSONObject res);
    public void onSpotsUpdated(JSONObject res);
    public void onSpotsRemoved(JSONObject res);
    public void onSpotsInvalid(JSONObject res);
}
