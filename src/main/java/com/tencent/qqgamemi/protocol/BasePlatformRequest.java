/*
 * Base class for platform protocol requests. It holds the app ids and the session uin that the
 * shared runtime config reads, and returns that single static config through getRuntimeConfig.
 */
package com.tencent.qqgamemi.protocol;

import com.tencent.gamejoy.protocol.BaseProtocolRequest;

public abstract class BasePlatformRequest extends BaseProtocolRequest {
    public final static String appIdPrimary = "YOUR_PRIMARY_APP_ID";
    public final static String appIdSecondary = "YOUR_PRIMARY_APP_ID";
    public final static String appIdAlternate = "YOUR_ALTERNATE_APP_ID";
    public final static String appIdAlternateSecondary = "YOUR_ALTERNATE_APP_ID";
    /**
     * This is public and mutable. The runtime config's getUin sends "0" when this is null or
     * empty.
     */
    public static String sessionUin = "0";
    private static final long protocolVersion = 0x00000002;

    public static final ProtocolRuntimeConfig runtimeConfig = new DefaultProtocolConfig();

    @Override
    protected ProtocolRuntimeConfig getRuntimeConfig() {
        return runtimeConfig;
    }
}
