/*
 * Checked exception with only a message, thrown by AccessoryIdProvider.getAccessoryId.
 */
package com.samsung.android.sdk.friends.accessory;

public class AccessoryException extends Exception {
    public AccessoryException(String message) {
        super(message);
    }
}
