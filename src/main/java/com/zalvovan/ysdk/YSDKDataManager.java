/*
 * Persists a version string in a private SharedPreferences file that is opened lazily and kept in
 * a static field. Both accessors return early on a null context and otherwise open the file before
 * use.
 */
package com.zalvovan.ysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class YSDKDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.YSDK";
    public static final String KEY_VERSION = SETTING_FILENAME + ".Version";
    /**
     * Shared by all calls; set by the first createPreference and reused after that.
     */
    private static SharedPreferences preferences = null;

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static void createPreference(Context context){
        if(preferences == null){
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String versionString) {
        if(context == null)
            return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // A null or empty string removes the key, so getVersion then falls back to its default.
        if (TextUtils.isEmpty(versionString)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, versionString);
        }
        // apply saves in the background; a getVersion right after still sees the new value in
        // memory.
        editor.apply();
    }

    public static String getVersion(Context context) {
        if (context == null)
            return null;

        createPreference(context);
        // The default is returned only when no version has been stored.
        return preferences.getString(KEY_VERSION, "1.0.0.4007.1");
    }
}
