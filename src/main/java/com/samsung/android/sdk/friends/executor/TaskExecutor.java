package com.samsung.android.sdk.friends.executor;

/**
 * Runs tasks on one thread.
 */
public interface TaskExecutor {
    /** Runs the task soon; its handle, or null when the executor refuses it (shut down). */
    Runnable execute(Runnable task);

    /** Runs the task after delayMs; its handle for cancel, or null when refused. */
    Runnable schedule(Runnable task, long delayMs);

    void cancel(Runnable handle);

    /** Drops the waiting tasks and refuses new ones. */
    void shutdown();
}
