/*
 * Supplies the runtime values shared by every platform request. Most getters return constants or
 * empty values, while the platform type, app id and uin are read from global state on each call.
 * getAppId maps the current protocol environment onto the app ids in BasePlatformRequest. getUin
 * reads its mutable sessionUin, so a change there affects the next request that asks.
 */
package com.tencent.qqgamemi.protocol;

import android.text.TextUtils;

import com.tencent.component.protocol.GameJoyProtocolManager;
import com.tencent.gamejoy.protocol.BaseProtocolRequest;
import com.tencent.qqgamemi.QMiConfig;

final class DefaultProtocolConfig implements BaseProtocolRequest.ProtocolRuntimeConfig {

    @Override
    public long getAccountId() {
        return 0;
    }

    @Override
    public short getAccountType() {
        return 0;
    }

    @Override
    public String getSessionKey() {
        return "";
    }

    @Override
    public short getPlatformType() {
        // The platform type is 3 on the alternate platform and 2 otherwise; it is re-checked on
        // every call, not cached.
        if (QMiConfig.isAlternatePlatform()) {
            return 3;
        }
        return 2;
    }

    @Override
    public String getVersionCode() {
        // The version code is the constant 455, returned as the string "455".
        return String.valueOf(455);
    }

    /**
     * Picks the app id for the current protocol environment.
     */
    @Override
    public String getAppId() {
        // default shares the branch with ENV_ONLINE, so any environment other than ENV_PRE, ENV_DEV
        // or ENV_TEST gets the primary app id.
        switch (GameJoyProtocolManager.environment) {
            default:
            case GameJoyProtocolManager.ENV_ONLINE:
                return BasePlatformRequest.appIdPrimary;
            case GameJoyProtocolManager.ENV_PRE:
                return BasePlatformRequest.appIdSecondary;

            case GameJoyProtocolManager.ENV_DEV:
                return BasePlatformRequest.appIdAlternate;
            case GameJoyProtocolManager.ENV_TEST:
                return BasePlatformRequest.appIdAlternateSecondary;

        }
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public String getUin() {
        // TextUtils.isEmpty treats null and "" alike, so a cleared sessionUin is reported as "0",
        // the same as its initial value.
        if (TextUtils.isEmpty(BasePlatformRequest.sessionUin)) {
            return "0";
        }

        return BasePlatformRequest.sessionUin;
    }

    @Override
    public long getProtocolVersion() {
        return 2L;
    }

    /**
     * A new empty array is returned on each call, and the command id is not used.
     */
    @Override
    public byte[] getEncryptKey(short cmd) {
        return new byte[0];
    }

    @Override
    public byte[] getSignature(short cmd) {
        return new byte[0];
    }

    @Override
    public byte[] getExtraData() {
        return new byte[0];
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public String getTicket(short cmd) {
        return "";
    }
}
