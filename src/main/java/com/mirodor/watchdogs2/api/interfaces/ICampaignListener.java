/*
 * Callbacks for campaign events: initSocketCampaigns sets up handling, and the on-methods receive
 * the joined campaign list or one campaign as JSON.
 */
package com.mirodor.watchdogs2.api.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ICampaignListener
{
    /*campaigns sockets*/
    public void initSocketCampaigns();
    public void onCampaignListed(JSONArray JoinedCampaignList);
    public void onCampaignLeaved(JSONObject CurrentCampaign);
    public void onCampaignInaccessible(JSONObject CurrentCampaign);
    public void onCampaignJoined(JSONObject CurrentCampaign);
}
