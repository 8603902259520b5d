/*
 * Stores per-channel strings in one private SharedPreferences file, with keys made of the channel
 * name plus ".id" or ".token", so channel "game" uses "game.id". Every read and write goes through
 * get and put: put does nothing when the context is null, and get then returns null.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the device keeps per channel: the connected channel ID and its token, by channel name.
 */
public class ChannelDataManager {
    private static final String SETTING_FILENAME = "ZalvovanS.Channel";

    private static void put(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE).edit();
        // A null value removes the key, so later reads return null, just as for a key that was
        // never set.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit writes at once on the calling thread, so a read right after sees the new value.
        editor.commit();
    }

    private static String get(Context context, String key) {
        return context == null ? null : context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE).getString(key, null);
    }

    /** A null id forgets the connection. */
    public static void setConnectedChannelID(Context context, String channel, String id) {
        put(context, channel + ".id", id);
    }

    public static String getConnectedChannelID(Context context, String channel) {
        return get(context, channel + ".id");
    }

    /** A null token forgets it. */
    public static void setChannelToken(Context context, String channel, String token) {
        put(context, channel + ".token", token);
    }

    public static String getChannelToken(Context context, String channel) {
        return get(context, channel + ".token");
    }
}
