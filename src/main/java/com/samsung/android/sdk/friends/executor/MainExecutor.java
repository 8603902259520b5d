package com.samsung.android.sdk.friends.executor;

import android.os.Looper;

/**
 * Runs tasks on the main thread. Each getInstance gives a new one, so one owner's shutdown stops
 * no other's tasks.
 */
public final class MainExecutor extends HandlerExecutor {
    private MainExecutor() {
        super(Looper.getMainLooper());
    }

    public static MainExecutor getInstance() {
        return new MainExecutor();
    }
}
