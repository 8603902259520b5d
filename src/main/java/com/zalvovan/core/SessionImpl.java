package com.zalvovan.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Result;
import com.zalvovan.network.ServerAnswer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The signed-in player as the maker's server gave it (player ID, game token, country, the client's
 * address and the service URLs), and this device's sign-in key.
 */
public class SessionImpl {
    private static final String SETTING_FILENAME = "ZalvovanS.Session";
    private static final String KEY_DEVICE_KEY = "deviceKey";
    private static final SessionImpl instance = new SessionImpl();

    private String playerID;
    private String gameToken;
    private String countryCode;
    private String clientIP;
    private final Map<String, String> urls = new HashMap<String, String>();

    public static SessionImpl getInstance() {
        return instance;
    }

    private static SharedPreferences preferences() {
        return ActivityManager.getInstance().getApplicationContext().getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    /** Made once per device and kept until the session is reset. */
    public synchronized String getDeviceKey() {
        String key = preferences().getString(KEY_DEVICE_KEY, null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            preferences().edit().putString(KEY_DEVICE_KEY, key).commit();
        }
        return key;
    }

    /** Takes the player from a server answer with a session in it; the answer's result is returned. */
    public Result adopt(Result transport, String body) {
        ServerAnswer answer = ServerAnswer.read(transport, body);
        if (!answer.result.isSuccess()) {
            return answer.result;
        }
        JSONObject data = answer.data;
        if (data.optString("playerId").isEmpty() || data.optString("gameToken").isEmpty()) {
            return new Result(196613, "No session in the answer");
        }
        playerID = data.optString("playerId");
        gameToken = data.optString("gameToken");
        countryCode = data.optString("countryCode");
        clientIP = data.optString("clientIp");
        urls.clear();
        JSONObject given = data.optJSONObject("urls");
        if (given != null) {
            for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                String key = keys.next();
                urls.put(key, given.optString(key));
            }
        }
        return answer.result;
    }

    /** Forgets the signed-in player, its tokens and the device's sign-in key. */
    public void reset() {
        playerID = null;
        gameToken = null;
        countryCode = null;
        clientIP = null;
        urls.clear();
        preferences().edit().remove(KEY_DEVICE_KEY).commit();
    }

    public boolean isSignedIn() {
        return playerID != null;
    }

    public String getUrl(String key) {
        return urls.get(key);
    }

    public String getClientIP() {
        return clientIP;
    }

    public String getPlayerID() {
        return playerID;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
