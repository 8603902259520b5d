package com.samsung.android.sdk.friends;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.samsung.android.sdk.friends.executor.TaskExecutor;
import com.samsung.android.sdk.friends.scheduler.Scheduler;
import com.samsung.android.sdk.friends.util.Logger;

import java.util.List;

/**
 * This manager contains operations to manipulate results using a thread handler
 * and a listener handler.
 *
 * @param <T> Different types are used depending on which library uses FsListener.
 */
public final class ListenerManager<T> implements Scheduler {
    /**
     * Listener to receive response result and accessory state.
     */
    FsListener<T> listener;

    /**
     * Executor for background work and the connection timeout.
     */
    private final TaskExecutor threadExecutor;

    /**
     * Executor on which the listener is called.
     */
    private final TaskExecutor listenerExecutor;

    /**
     * Task to process after receiving connection result.
     */
    public Runnable pendingTask;

    /**
     * Callback that is told about every error reported to the listener.
     */
    public ErrorCallback errorCallback;

    /**
     * Handle from threadExecutor.schedule. It is non-null only while a timeout is pending and is
     * cleared whenever it is cancelled.
     */
    private Runnable timeoutFuture;

    ListenerManager(FsListener<T> listener,
                    @NonNull TaskExecutor listenerExecutor,
                    @NonNull TaskExecutor threadExecutor) {
        if (listener == null)
            throw new NullPointerException();
        this.listener = listener;
        this.listenerExecutor = listenerExecutor;
        this.threadExecutor = threadExecutor;
    }

    /**
     * Cancels the pending timeout and, on success, runs the pending task.
     */
    @Override
    @MainThread
    public final void stopTimeout(boolean success) {
        // Cancelling first stops the timeout task from also firing once a result has arrived. The
        // pending task runs on the worker executor, not on the calling main thread.
        cancelTimeout();
        if (success) {
            if (pendingTask != null)
                threadExecutor.execute(pendingTask);
        }
    }

    private void cancelTimeout() {
        if (timeoutFuture != null) {
            threadExecutor.cancel(timeoutFuture);
            timeoutFuture = null;
        }
    }

    /**
     * Starts a new 3 second timeout, replacing any pending one.
     */
    @Override
    public final void startTimeout() {
        // At most one timeout is ever pending. A second call restarts the window instead of adding
        // another.
        cancelTimeout();
        timeoutFuture = threadExecutor.schedule(TimeoutTaskFactory.create(this), 3000);
    }

    /**
     * Notify to listener that an error has occurred.
     * @param error code
     * @see FsError
     */
    public final void notifyError(int error) {
        Logger.debug("ListenerMgr", "responseOnError");

        // A refused post is only logged, so the error is lost.
        postToListener(ErrorDispatchTask.create(this, error));
    }

    /**
     * Notify to listener the accessories found at initialization.
     * @return false if the listener executor could not take the task.
     */
    public final boolean notifyInitialized(final List<T> accessories) {
        return postToListener(() -> {
            if (listener != null)
                listener.onInitialized(accessories);
        });
    }

    /**
     * Notify to listener that the accessory state has changed.
     * @param accessory the accessory
     * @param state the accessory state
     * @return false if the listener executor could not take the task.
     */
    public final boolean notifyAccessoryStateChanged(T accessory, @FsState int state) {
        Logger.debug("ListenerMgr", "responseOnAccessoryStateChanged");

        return postToListener(AccessoryStateDispatchTask.create(this, accessory, state));
    }

    /**
     * A null from execute counts as refusal, and the task never runs.
     */
    public final boolean postToThread(Runnable runnable) {
        boolean result = true;
        if (threadExecutor.execute(runnable) == null) {
            Logger.error("ListenerMgr", "failed to execute thread handler");
            result = false;
        }
        return result;
    }

    public final boolean postToListener(Runnable runnable) {
        boolean result = true;
        if (listenerExecutor.execute(runnable) == null) {
            Logger.error("ListenerMgr", "failed to execute listener handler");
            result = false;
        }
        return result;
    }

    /**
     * Free the variable and close the executor.
     */
    public final void release() {
        // The timeout is cancelled before its executor shuts down. Clearing listener and
        // errorCallback makes tasks already queued skip their callbacks, since the dispatch tasks
        // check these fields for null.
        cancelTimeout();
        listener = null;
        errorCallback = null;
        pendingTask = null;
        threadExecutor.shutdown();
        listenerExecutor.shutdown();
    }

    public interface ErrorCallback {
        /**
         * Called with every error that is reported to the listener.
         * @param error error code
         * @see FsError
         */
        void onError(@FsError int error);
    }
}
