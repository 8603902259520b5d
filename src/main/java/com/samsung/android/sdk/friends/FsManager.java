package com.samsung.android.sdk.friends;

import android.content.Context;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.friends.actions.ServiceCallbackStub;
import com.samsung.android.sdk.friends.executor.MainExecutor;
import com.samsung.android.sdk.friends.executor.WorkerExecutor;
import com.samsung.android.sdk.friends.util.Logger;
import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.internal.FsManagerImpl;
import com.samsung.android.sdk.friends.internal.FsServiceConnection;
import com.samsung.android.sdk.friends.internal.InitializeRequest;
import com.samsung.android.sdk.friends.internal.InitializeAccessoriesRequest;

import java.util.List;

/**
 * Class that provides methods for Fsh Manager
 * FsManager enables a host application to connect to Accessories through Samsung Mate service.
 */
public abstract class FsManager {
    protected FsManager() {
    }

    /**
     * Creates Fs manager instance.<br>
     * FsListener will be called via MainThread.
     * You should call close() for ok destroy.
     *
     * @param context This is application context.
     * @param accessories Accessory list.
     * @param listener Listener to receive response result and accessory state.
     *      For receive onAccessoryStateChanged, this listener should be registered.
     * @return FsManager instance. If execution is failed, returns null
     * @see FsManager#close()
     */
    public static FsManager createInstance(@NonNull Context context, @NonNull List<String> accessories,
                                           @NonNull FsListener<FshAccessory> listener) {

        // Declared outside the try so the catch can shut down its executors when a later step
        // throws.
        ListenerManager<FshAccessory> listenerManager = null;
        try {
            listenerManager = new ListenerManager<>(listener, MainExecutor.getInstance(), WorkerExecutor.getInstance());

            FsManagerImpl mgr = new FsManagerImpl(listenerManager);
            FsServiceConnection<FshAccessory> conn = new FsServiceConnection<>(
                    context, listenerManager, ServiceCallbackStub.wrap(mgr).asBinder());

            Logger.debug("MgrFshImpl", "[start] initialize");

            // Checked only after the manager, connection and stub are built, so a null or empty
            // list ends in the catch below: executors released and null returned, not an
            // exception.
            if (accessories == null || accessories.isEmpty()) {
                throw new NullPointerException();
            }

            boolean result;
            mgr.serviceConnection = conn;
            mgr.accessoryIds = accessories;
            mgr.listenerManager.pendingTask = InitializeAccessoriesRequest.create(mgr);
            mgr.listenerManager.errorCallback = error -> mgr.onServiceError(error);
            // Initialization runs on the worker executor. A false result means only that the
            // executor refused the task; the caller then gets null.
            result = mgr.listenerManager.postToThread(InitializeRequest.create(mgr));

            Logger.debug("MgrFshImpl", "[end] initialize " + result);

            return (result ? mgr : null);
        } catch (NullPointerException e) {
            if (listenerManager != null)
                listenerManager.release();
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Close Fs manager
     */
    public abstract void close();
}
