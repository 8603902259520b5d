package com.samsung.android.sdk.friends.executor;

import android.os.HandlerThread;

/**
 * Runs tasks on a worker thread of its own. After a shutdown (which ends the thread), getInstance
 * gives a new one.
 */
public final class WorkerExecutor extends HandlerExecutor {
    private static WorkerExecutor instance;
    private final HandlerThread thread;

    private WorkerExecutor(HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }

    public static synchronized WorkerExecutor getInstance() {
        if (instance == null || instance.isShutdown()) {
            HandlerThread thread = new HandlerThread("FsWorker");
            thread.start();
            instance = new WorkerExecutor(thread);
        }
        return instance;
    }

    @Override
    public void shutdown() {
        super.shutdown();
        thread.quitSafely();
    }
}
