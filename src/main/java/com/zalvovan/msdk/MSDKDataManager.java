/*
 * Keeps an MSDK version string in a private SharedPreferences file. Both accessors ignore a null
 * context and open the cached preferences handle through createPreference before reading or
 * writing.
 */
package com.zalvovan.msdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * MSDK Data를 SharedPreferences로 부터 관리하는 class
 */
public class MSDKDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.MSDK";

    /**
     * MSDK Version의 key
     */
    public static final String KEY_VERSION = "ZalvovanS.MSDK.Version";

    private static SharedPreferences preferences = null;

    /**
     * The file is opened only once, and later calls reuse the cached handle even if they pass a
     * different context.
     */
    public static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // A null or empty version removes the key, so getVersion then falls back to its default
        // string.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        editor.commit();
    }

    public static String getVersion(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        return preferences.getString(KEY_VERSION, "1.0.0.4007.1");
    }
}
