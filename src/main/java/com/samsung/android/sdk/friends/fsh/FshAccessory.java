package com.samsung.android.sdk.friends.fsh;

import java.util.List;

/**
 * An accessory the Samsung Mate service knows for one of the app's cp service ids: its token, the
 * time left on it, and extra key-value data kept with it.
 */
public interface FshAccessory {
    interface FshAccessoryListener<T> {
        void onResponse(T response);
    }

    String getAccessoryId();

    String getCpServiceId();

    boolean isAttached();

    FshRequest<FshResponseToken> getToken();

    FshRequest<FshResponseRemainingTime> getRemainingTime();

    FshRequest<FshResponseExtra> saveExtra(String key, String value);

    FshRequest<FshResponseExtra> saveExtra(List<String> keyList, List<String> valueList);

    FshRequest<FshResponseExtra> loadExtra(List<String> keyList);

    FshRequest<FshResponseExtra> loadExtra(String key);

    FshRequest<FshResponseExtra> loadAllExtra();

    FshRequest<FshResponseExtra> removeExtra(String key);

    FshRequest<FshResponseExtra> removeExtra(List<String> keyList);

    FshRequest<FshResponseExtra> clearExtra();
}
