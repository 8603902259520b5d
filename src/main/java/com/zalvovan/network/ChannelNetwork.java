package com.zalvovan.network;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The maker's auth server calls about channel links.
 */
public class ChannelNetwork {
    /**
     * Links the channel ID in channelParams (with the channel's own sign-in data) to targetPlayerID.
     * The answer is {"resultCode":200,"resultMessage":..,"errorCode":..}.
     */
    public static void setChannel(Map<String, String> channelParams, String authUrl, String channelCode, String gameToken,
            String gameCode, String playerID, String deviceKey, String targetPlayerID, String androidID,
            HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> form = new HashMap<String, String>(channelParams);
        form.put("channelCode", channelCode);
        form.put("gameToken", gameToken);
        form.put("gameCode", gameCode);
        form.put("playerId", playerID);
        form.put("deviceKey", deviceKey);
        form.put("targetPlayerId", targetPlayerID);
        form.put("androidId", androidID);
        HttpAsyncTask.post(authUrl + "/channel/set", form, listener);
    }

    /**
     * The players linked to these channel IDs: {"resultCode":200,"resultData":{"players":[..]}}.
     */
    public static void profiles(String authUrl, String playerID, String channelCode, String gameCode, List<String> channelIDs,
            String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("playerId", playerID);
        form.put("channelCode", channelCode);
        form.put("gameCode", gameCode);
        form.put("gameToken", gameToken);
        form.put("channelIds", TextUtils.join(",", channelIDs));
        HttpAsyncTask.post(authUrl + "/channel/profiles", form, listener);
    }
}
