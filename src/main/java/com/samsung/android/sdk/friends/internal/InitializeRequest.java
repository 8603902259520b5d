package com.samsung.android.sdk.friends.internal;

/**
 * The first work of a new manager, on the worker thread: binding the agent service.
 */
public final class InitializeRequest {
    private InitializeRequest() {
    }

    public static Runnable create(final FsManagerImpl manager) {
        return new Runnable() {
            @Override
            public void run() {
                manager.serviceConnection.connect();
            }
        };
    }
}
