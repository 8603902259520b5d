/*
 * The flags are volatile so a write on one thread is seen on others; closeAccessories sets closed.
 */
package com.samsung.android.sdk.friends.internal;

/**
 * What the manager knows of one accessory.
 */
final class AccessoryInfo {
    final String accessoryId;
    final String cpServiceId;
    volatile boolean attached;
    volatile boolean closed;

    AccessoryInfo(String accessoryId, String cpServiceId, boolean attached) {
        this.accessoryId = accessoryId;
        this.cpServiceId = cpServiceId;
        this.attached = attached;
    }
}
