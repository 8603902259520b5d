/*
 * Builds each log entry as a form POST to the log server whose base URL came with the last sign-in
 * answer, adding the game code, player ID and device key. Platform and game logs differ only in
 * the path and in whether pcSeq is set. Sending is fire-and-forget: with no log URL the entry is
 * dropped, and a failed post is only written to the local log.
 */
package com.zalvovan.core;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends logs to the maker's log server, whose address the signed-in session got.
 */
public class LogImpl {
    private static final String TAG = "LogImpl";
    private static final LogImpl instance = new LogImpl();

    public static LogImpl getInstance() {
        return instance;
    }

    /** The SDK's own logs (plugin versions, buddy list counts), with the player and game. */
    public void sendPlatformLog(int logId, int logDetailId, Map<String, Object> data) {
        send("/platform", logId, logDetailId, null, data);
    }

    /** The game's own logs (detail maps may nest). */
    public void sendGameLog(int logId, int logDetailId, String pcSeq, Map<String, Object> detail) {
        send("/game", logId, logDetailId, pcSeq, detail);
    }

    private void send(String path, int logId, int logDetailId, String pcSeq, Map<String, Object> data) {
        SessionImpl session = SessionImpl.getInstance();
        String url = session.getUrl("logUrl");
        // The URL exists only after a sign-in answer filled the session's urls map, so nothing is
        // sent before sign-in or after a reset.
        if (url == null) {
            Log.w(TAG, "not signed in: log " + logId + "/" + logDetailId + " dropped");
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        form.put("logId", String.valueOf(logId));
        form.put("logDetailId", String.valueOf(logDetailId));
        // For platform logs pcSeq is null, and HttpAsyncTask leaves null fields out of the body.
        form.put("pcSeq", pcSeq);
        form.put("gameCode", Configuration.getGameCode());
        form.put("playerId", session.getPlayerID());
        // getDeviceKey creates and stores a new key when the device has none yet.
        form.put("deviceKey", session.getDeviceKey());
        // The whole data map travels as one JSON string in a single form field.
        form.put("data", new JSONObject(data).toString());
        HttpAsyncTask.post(url + path, form, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                if (!result.isSuccess()) {
                    Log.w(TAG, "log not sent : " + result);
                }
            }
        });
    }
}
