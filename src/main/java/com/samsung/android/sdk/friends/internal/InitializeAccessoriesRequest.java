package com.samsung.android.sdk.friends.internal;

/**
 * The work that follows each connection of the service, on the worker thread: asking it for the
 * accessories of the requested ids and telling the listener.
 */
public final class InitializeAccessoriesRequest {
    private InitializeAccessoriesRequest() {
    }

    public static Runnable create(final FsManagerImpl manager) {
        return new Runnable() {
            @Override
            public void run() {
                manager.initializeAccessories();
            }
        };
    }
}
