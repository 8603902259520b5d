/*
 * IntDef checks ints annotated with FsState against these five values, at compile time only;
 * FsManagerImpl compares states with == and !=, not as bit masks.
 */
package com.samsung.android.sdk.friends;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Accessory states reported through FsListener.onAccessoryStateChanged; single bits.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({ FsState.ATTACHED_ACCESSORY, FsState.DETACHED_ACCESSORY, FsState.ACCESSORY_SETUP_COMPLETED,
        FsState.EXPIRED_ACCESSORY, FsState.SERVICE_REMOVED })
public @interface FsState {
    int ATTACHED_ACCESSORY = 1;
    int DETACHED_ACCESSORY = 2;
    int ACCESSORY_SETUP_COMPLETED = 4;
    int EXPIRED_ACCESSORY = 8;
    int SERVICE_REMOVED = 16;
}
