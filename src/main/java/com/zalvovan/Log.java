/*
 * Each of the five level methods checks the configuration's log switch on every call, so turning
 * logging on or off takes effect at once, and tags output with the "ZalvovanS." prefix. The API
 * helpers trace SDK calls, callbacks and return values at debug level under one tag. sendGameLog
 * is not gated by the switch and always hands off to LogImpl.
 */
package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.util.Map;

/**
 * The SDK's developer log: written to android.util.Log only while Configuration.setUseLog(true).
 */
public class Log {
    private static final String PREFIX = "ZalvovanS.";

    private static boolean on() {
        return ConfigurationImpl.getInstance().isUseLog();
    }

    public static void v(String tag, String message) {
        // String.valueOf turns a null message into the text "null" instead of passing null on.
        if (on()) android.util.Log.v(PREFIX + tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        if (on()) android.util.Log.d(PREFIX + tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (on()) android.util.Log.i(PREFIX + tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        if (on()) android.util.Log.w(PREFIX + tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (on()) android.util.Log.e(PREFIX + tag, String.valueOf(message));
    }

    /** Sends a game log, with the player and game code, to the maker's log server. */
    public static void sendGameLog(int logId, int logDetailId, String pcSeq, Map<String, Object> detail) {
        // Sent whether or not the developer log is on.
        LogImpl.getInstance().sendGameLog(logId, logDetailId, pcSeq, detail);
    }

    public static void APICalled(String api, String parameters) {
        // Example: APICalled("signIn", null) logs "called signIn" under tag "ZalvovanS.API".
        // Non-null parameters follow on a second line.
        d("API", "called " + api + (parameters == null ? "" : "\n" + parameters));
    }

    public static void APICallback(String api, String result) {
        d("API", "callback " + api + (result == null ? "" : "\n" + result));
    }

    public static void APIReturn(String api, String value) {
        d("API", "return " + api + (value == null ? "" : "\n" + value));
    }
}
