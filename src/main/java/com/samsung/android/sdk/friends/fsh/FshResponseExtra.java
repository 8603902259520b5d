/*
 * Extra-data answer; FsManagerImpl builds its key and value lists from arrays, null when absent.
 */
package com.samsung.android.sdk.friends.fsh;

import java.util.List;

public abstract class FshResponseExtra extends FshResponse {
    protected FshResponseExtra(String accessoryId, @FshResponseCode int responseCode) {
        super(accessoryId, responseCode);
    }

    public abstract List<String> getKeyList();

    public abstract List<String> getValueList();
}
