/*
 * Sends a platform log record carrying a kit name, version and game code through LogImpl.
 */
package com.zalvovan.ysdk;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class YSDKLog {
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> data = new HashMap<>();
        data.put("kitName", kitName);
        data.put("version", version);
        data.put("gameCode", gameCode);

        // The map keys are the field names the record carries.
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, data);
    }
}
