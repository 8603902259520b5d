package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.log.CommonLog;

/**
 * The game's SDK settings: language, zone (which server the session signs in to) and logging. The
 * game code and each zone's server address are the app's meta-data.
 */
public class Configuration {
    public enum Language {
        NONE, ENGLISH, KOREAN, JAPANESE, SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE, TURKISH, THAI, ARABIC
    }

    public static void setLanguage(Language language) {
        ConfigurationImpl.getInstance().setLanguage(language);
        CommonLog.updated();
    }

    public static void setZone(String zone) {
        ConfigurationImpl.getInstance().setZone(zone);
    }

    public static void setUseLog(boolean useLog) {
        ConfigurationImpl.getInstance().setUseLog(useLog);
    }

    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }
}
