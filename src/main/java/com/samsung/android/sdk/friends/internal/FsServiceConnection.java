/*
 * Binds to the agent service by action and package, registers the callback under the app's package
 * name once the binder arrives, and only then publishes the service, so getService stays null
 * until registration succeeds. listenerManager's timeout covers each wait for the service: connect
 * and a disconnect start it, and onServiceConnected stops it, with true on success and false on
 * failure. close unregisters and unbinds, and may run before any connection.
 */
package com.samsung.android.sdk.friends.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.mateservice.IAgentService;
import com.samsung.android.mateservice.IAgentServiceCallback;
import com.samsung.android.sdk.friends.FsError;
import com.samsung.android.sdk.friends.ListenerManager;
import com.samsung.android.sdk.friends.util.Logger;

/**
 * The binding to the device's Samsung Mate agent service. A device without the service (or a
 * binding without a binder) is NOT_SUPPORTED_DEVICE. While it is bound and then lost, the timeout
 * runs until the system binds it again.
 */
public final class FsServiceConnection<T> implements ServiceConnection {
    public static final String SERVICE_PACKAGE = "com.samsung.android.mateservice";
    public static final String SERVICE_ACTION = "com.samsung.android.mateservice.action.AGENT_SERVICE";
    private static final String TAG = "FsServiceConnection";

    private final Context context;
    private final ListenerManager<T> listenerManager;
    private final IAgentServiceCallback callback;
    private volatile IAgentService service;
    private boolean bound;

    public FsServiceConnection(Context context, ListenerManager<T> listenerManager, IBinder callback) {
        // The application context is kept so the binding is not tied to the caller's activity, and
        // binding and unbinding use the same context.
        this.context = context.getApplicationContext();
        this.listenerManager = listenerManager;
        this.callback = IAgentServiceCallback.Stub.asInterface(callback);
    }

    /** Binds the service, with the timeout running until it answers. */
    void connect() {
        listenerManager.startTimeout();
        // bindService answers false when nothing matching the intent can be bound; the flag also
        // tells close whether to unbind.
        bound = context.bindService(new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE), this, Context.BIND_AUTO_CREATE);
        if (!bound) {
            notSupported();
        }
    }

    private void notSupported() {
        Logger.error(TAG, "no agent service");
        // Stopping the timeout first keeps it from also reporting SERVICE_RECONNECT_TIMEOUT later.
        listenerManager.stopTimeout(false);
        listenerManager.notifyError(FsError.NOT_SUPPORTED_DEVICE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        IAgentService agent = IAgentService.Stub.asInterface(binder);
        if (agent == null) {
            notSupported();
            return;
        }
        try {
            // Registered before the field is set; if this fails, service stays null.
            agent.registerCallback(context.getPackageName(), callback);
        } catch (RemoteException e) {
            notSupported();
            return;
        }
        service = agent;
        listenerManager.stopTimeout(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.warn(TAG, "agent service lost");
        service = null;
        // The binding stays in place; the system may bind again, calling onServiceConnected, and
        // the timeout reports an error if that does not happen in time.
        listenerManager.startTimeout();
    }

    IAgentService getService() {
        return service;
    }

    /** Unregisters and unbinds. */
    void close() {
        IAgentService agent = service;
        // Cleared first so calls made during close find no service.
        service = null;
        if (agent != null) {
            try {
                agent.unregisterCallback(callback);
            } catch (RemoteException e) {
                Logger.warn(TAG, "unregister failed");
            }
        }
        // Unbinds once, and only after a successful bindService, since unbindService on a
        // connection that is not bound throws.
        if (bound) {
            bound = false;
            context.unbindService(this);
        }
    }
}
