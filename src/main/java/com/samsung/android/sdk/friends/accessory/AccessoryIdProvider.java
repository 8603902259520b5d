package com.samsung.android.sdk.friends.accessory;

/**
 * An accessory of another kind that can name its id.
 */
public interface AccessoryIdProvider {
    String getAccessoryId() throws AccessoryException;
}
