/*
 * Runnable that delivers one accessory state change to the listener held by a ListenerManager.
 * create builds it, and the manager posts it to its listener executor. The listener is read when
 * the task runs, not when it is built, so a manager released in between skips the call.
 */
package com.samsung.android.sdk.friends;

import com.samsung.android.sdk.friends.accessory.AccessoryException;
import com.samsung.android.sdk.friends.accessory.AccessoryIdProvider;
import com.samsung.android.sdk.friends.util.Logger;
import com.samsung.android.sdk.friends.fsh.FshAccessory;

final class AccessoryStateDispatchTask implements Runnable {
    private final ListenerManager listenerManager;
    private final Object accessory;
    private final int state;

    @Override
    public final void run() {
        if (listenerManager.listener != null) {
            // Debug state is read once so that the start and end log lines stay paired even if the
            // setting changes during the callback.
            boolean isDebug = Logger.isDebugEnabled();
            if (isDebug) {
                String accessoryId = null;
                // The id is looked up only for the log line. An AccessoryException from the
                // provider leaves it null, and the listener is still called.
                if (accessory instanceof FshAccessory)
                    accessoryId = ((FshAccessory) accessory).getAccessoryId();
                else if (accessory instanceof AccessoryIdProvider) {
                    try {
                        accessoryId = ((AccessoryIdProvider) accessory).getAccessoryId();
                    } catch (AccessoryException e) {
                    }
                }
                Logger.debug("ListenerMgr", "[start] FsListener.onAccessoryStateChanged(accessory:%s, state:0x%x)",
                        accessoryId, state);
            }
            listenerManager.listener.onAccessoryStateChanged(accessory, state);
            if (isDebug)
                Logger.debug("ListenerMgr", "[end] FsListener.onAccessoryStateChanged()");
        }
    }

    private AccessoryStateDispatchTask(ListenerManager listenerManager, Object accessory, int state) {
        this.listenerManager = listenerManager;
        this.accessory = accessory;
        this.state = state;
    }

    /**
     * Create AccessoryStateDispatchTask instance.
     * @param listenerManager ListenerManager which is stored a listener
     * @param accessory the accessory.
     * @param state the accessory state
     * @return AccessoryStateDispatchTask instance as Runnable type which post thread handler
     */
    public static Runnable create(ListenerManager listenerManager, Object accessory, int state) {
        return new AccessoryStateDispatchTask(listenerManager, accessory, state);
    }
}
