/*
 * Remaining-time answer; FsManagerImpl passes -1 when the service sent no time.
 */
package com.samsung.android.sdk.friends.fsh;

public abstract class FshResponseRemainingTime extends FshResponse {
    protected FshResponseRemainingTime(String accessoryId, @FshResponseCode int responseCode) {
        super(accessoryId, responseCode);
    }

    /** Milliseconds until the accessory's token expires. */
    public abstract long getRemainingTime();
}
