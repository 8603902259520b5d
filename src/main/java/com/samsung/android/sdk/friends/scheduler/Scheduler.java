package com.samsung.android.sdk.friends.scheduler;

/**
 * The service connection's timeout: started while waiting for the service, settled by its answer.
 */
public interface Scheduler {
    /** The service answered (or failed): the timeout ends; on success the pending work runs. */
    void stopTimeout(boolean success);

    void startTimeout();
}
