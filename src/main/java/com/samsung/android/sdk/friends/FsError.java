/*
 * Error codes are plain ints numbered 1 to 9. The IntDef lets lint and the IDE check that an int
 * annotated with FsError holds one of them; with SOURCE retention that check happens only at
 * compile time, and at run time any int passes.
 */
package com.samsung.android.sdk.friends;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Errors the Fs manager reports through FsListener.onError.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({ FsError.NOT_SUPPORTED_DEVICE, FsError.NOT_GRANTED, FsError.NOT_SUPPORTED_SDK_VERSION,
        FsError.SERVICE_RECONNECT_TIMEOUT, FsError.SERVICE_DATA_CLEARED, FsError.ILLEGAL_STATE,
        FsError.EXCEED_MAX_CONNECTIONS, FsError.SERVICE_REINSTALL_REQUIRED, FsError.LEGAL_AGREEMENT_REQUIRED })
public @interface FsError {
    int NOT_SUPPORTED_DEVICE = 1;
    int NOT_GRANTED = 2;
    int NOT_SUPPORTED_SDK_VERSION = 3;
    int SERVICE_RECONNECT_TIMEOUT = 4;
    int SERVICE_DATA_CLEARED = 5;
    int ILLEGAL_STATE = 6;
    int EXCEED_MAX_CONNECTIONS = 7;
    int SERVICE_REINSTALL_REQUIRED = 8;
    int LEGAL_AGREEMENT_REQUIRED = 9;
}
