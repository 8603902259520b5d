package com.zalvovan.core;

import com.zalvovan.Configuration;
import com.zalvovan.util.Utils;

public class ConfigurationImpl {
    /** Meta-data: the game code, and the server address of each zone under SERVER_KEY + zone. */
    public static final String GAME_CODE_KEY = "com.zalvovan.gameCode";
    public static final String SERVER_KEY = "com.zalvovan.server.";

    private static final ConfigurationImpl instance = new ConfigurationImpl();

    private Configuration.Language language = Configuration.Language.NONE;
    private String zone;
    private boolean useLog;

    public static ConfigurationImpl getInstance() {
        return instance;
    }

    public String getGameCode() {
        return Utils.getMetaDataString(ActivityManager.getInstance().getApplicationContext(), GAME_CODE_KEY);
    }

    /** The sign-in server of the zone set, or null when the zone has none. */
    public String getServerUrl() {
        return zone == null ? null : Utils.getMetaDataString(ActivityManager.getInstance().getApplicationContext(), SERVER_KEY + zone);
    }

    public Configuration.Language getLanguage() {
        return language;
    }

    public void setLanguage(Configuration.Language language) {
        this.language = language;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public boolean isUseLog() {
        return useLog;
    }

    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }
}
