package com.samsung.android.sdk.friends.fsh;

/**
 * A request to an accessory: enqueue answers the listener later, execute answers at once.
 */
public interface FshRequest<T extends FshResponse> {
    /** @return whether the request was sent */
    boolean enqueue(FshAccessory.FshAccessoryListener<T> listener);

    T execute();
}
