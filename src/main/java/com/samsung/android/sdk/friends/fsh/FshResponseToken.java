package com.samsung.android.sdk.friends.fsh;

public abstract class FshResponseToken extends FshResponse {
    protected FshResponseToken(String accessoryId, @FshResponseCode int responseCode) {
        super(accessoryId, responseCode);
    }

    public abstract String getToken();

    /** When the token expires, in milliseconds since the epoch. */
    public abstract long getExpirationTime();
}
