/*
 * Runnable that reports one error code, first to the manager's listener with logging and then to
 * its error callback. Both fields are read when the task runs, so either one cleared by release is
 * skipped.
 */
package com.samsung.android.sdk.friends;

import com.samsung.android.sdk.friends.util.Logger;

final class ErrorDispatchTask implements Runnable {
    private final ListenerManager listenerManager;
    private final int error;

    @Override
    public final void run() {
        if (listenerManager.listener != null) {
            // Without debug logging the error is still logged once at info level; with it, the
            // call is bracketed by start and end lines.
            boolean isDebug = Logger.isDebugEnabled();
            if (isDebug)
                Logger.debug("ListenerMgr", "[start] FsListener.onError(error:0x%x)", error);
            else
                Logger.info("ListenerMgr", "FsListener.onError(0x%x)", error);

            listenerManager.listener.onError(error);
            if (isDebug)
                Logger.debug("ListenerMgr", "[end] FsListener.onError()");
        }
        // The error callback runs even when the listener is null.
        if (listenerManager.errorCallback != null) {
            listenerManager.errorCallback.onError(error);
        }
    }

    private ErrorDispatchTask(ListenerManager listenerManager, int error) {
        this.listenerManager = listenerManager;
        this.error = error;
    }

    /**
     * Create ErrorDispatchTask instance
     * @param listenerManager ListenerManager which is stored a listener
     * @param error error code
     * @return ErrorDispatchTask instance as Runnable type which post thread handler
     */
    public static Runnable create(ListenerManager listenerManager, int error) {
        return new ErrorDispatchTask(listenerManager, error);
    }
}
