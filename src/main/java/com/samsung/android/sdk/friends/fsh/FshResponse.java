/*
 * Holds the accessory id and result code an answer came with; only SUCCESS (0) counts as
 * successful, so BUSY, CLOSED and every other code are failures.
 */
package com.samsung.android.sdk.friends.fsh;

/**
 * The answer to an accessory request.
 */
public abstract class FshResponse {
    private final String accessoryId;
    private final int responseCode;

    protected FshResponse(String accessoryId, @FshResponseCode int responseCode) {
        this.accessoryId = accessoryId;
        this.responseCode = responseCode;
    }

    public String getAccessoryId() {
        return accessoryId;
    }

    @FshResponseCode
    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccessful() {
        return responseCode == FshResponseCode.SUCCESS;
    }
}
