package com.samsung.android.sdk.friends;

/**
 * The task run when the service does not answer in time: it reports SERVICE_RECONNECT_TIMEOUT.
 */
final class TimeoutTaskFactory {
    static Runnable create(final ListenerManager<?> listenerManager) {
        return new Runnable() {
            @Override
            public void run() {
                listenerManager.notifyError(FsError.SERVICE_RECONNECT_TIMEOUT);
            }
        };
    }
}
