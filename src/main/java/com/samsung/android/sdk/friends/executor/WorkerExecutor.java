package com.samsung.android.sdk.friends.executor;

import android.os.HandlerThread;

/**
 * Runs tasks on a worker thread of its own, which its shutdown ends. Each getInstance gives a new
 * one, so one owner's shutdown stops no other's tasks.
 */
public final class WorkerExecutor extends HandlerExecutor {
    private final HandlerThread thread;

    private WorkerExecutor(HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }

    public static WorkerExecutor getInstance() {
        HandlerThread thread = new HandlerThread("FsWorker");
        thread.start();
        return new WorkerExecutor(thread);
    }

    @Override
    public void shutdown() {
        super.shutdown();
        thread.quitSafely();
    }
}
