package com.samsung.android.sdk.friends.fsh;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Result codes of accessory requests.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({ FshResponseCode.SUCCESS, FshResponseCode.FAILURE, FshResponseCode.BUSY, FshResponseCode.INVALID_REQUEST,
        FshResponseCode.CLOSED })
public @interface FshResponseCode {
    int SUCCESS = 0;
    int FAILURE = 1;
    /** A request of that kind is still waiting for its answer. */
    int BUSY = 4;
    int INVALID_REQUEST = 5;
    /** The accessory or its manager is closed. */
    int CLOSED = 6;
}
