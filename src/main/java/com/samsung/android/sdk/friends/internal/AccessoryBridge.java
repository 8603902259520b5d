package com.samsung.android.sdk.friends.internal;

import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.fsh.FshResponse;

import java.util.List;

/**
 * Between an accessory and the agent service.
 */
final class AccessoryBridge {
    private AccessoryBridge() {
    }

    /**
     * What an accessory asks of the service. The request* calls are answered later through the
     * accessory's on*Result; the execute* calls answer at once.
     */
    interface Requester {
        /** Hands a response to the app's listener on the listener thread. */
        void postResponse(FshAccessory.FshAccessoryListener listener, FshResponse response);

        boolean requestToken(String accessoryId);

        FshResponse executeToken(String accessoryId);

        boolean requestRemainingTime(String accessoryId);

        FshResponse executeRemainingTime(String accessoryId);

        boolean requestExtra(int type, String accessoryId, List<String> keys, List<String> values);

        FshResponse executeExtra(int type, String accessoryId, List<String> keys, List<String> values);
    }
}
