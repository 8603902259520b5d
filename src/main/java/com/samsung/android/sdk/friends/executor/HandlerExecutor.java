/*
 * Both execute and schedule post to one Handler, so tasks run on the looper's thread in the order
 * they come due; the handle returned is the task itself, which cancel removes.
 */
package com.samsung.android.sdk.friends.executor;

import android.os.Handler;
import android.os.Looper;

/**
 * A TaskExecutor over a looper's Handler.
 */
abstract class HandlerExecutor implements TaskExecutor {
    private final Handler handler;
    private volatile boolean shutdown;

    HandlerExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public Runnable execute(Runnable task) {
        return schedule(task, 0);
    }

    @Override
    public Runnable schedule(Runnable task, long delayMs) {
        // A task is refused with null after shutdown, or when postDelayed fails because the looper
        // has quit.
        if (shutdown || !handler.postDelayed(task, delayMs)) {
            return null;
        }
        return task;
    }

    @Override
    public void cancel(Runnable handle) {
        handler.removeCallbacks(handle);
    }

    @Override
    public void shutdown() {
        shutdown = true;
        handler.removeCallbacksAndMessages(null);
    }
}
