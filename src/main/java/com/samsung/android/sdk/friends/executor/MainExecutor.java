package com.samsung.android.sdk.friends.executor;

import android.os.Looper;

/**
 * Runs tasks on the main thread. After a shutdown, getInstance gives a new one.
 */
public final class MainExecutor extends HandlerExecutor {
    private static MainExecutor instance;

    private MainExecutor() {
        super(Looper.getMainLooper());
    }

    public static synchronized MainExecutor getInstance() {
        if (instance == null || instance.isShutdown()) {
            instance = new MainExecutor();
        }
        return instance;
    }
}
