package com.samsung.android.sdk.friends;

import java.util.List;

/**
 * What the Fs manager tells the host application, on the main thread.
 *
 * @param <T> the accessory type
 */
public interface FsListener<T> {
    /** The accessories of the requested ids, once the service is connected. */
    void onInitialized(List<T> accessories);

    void onError(@FsError int error);

    void onAccessoryStateChanged(T accessory, @FsState int state);
}
