/*
 * Accessory handle that turns each token, remaining-time and extra call into an FshRequest. Its
 * enqueue reports through a listener, and its execute returns a response directly. enqueue checks
 * the closed state, validates extra requests, claims the slot for that kind and hands the call to
 * the Requester; the matching on...Result method later empties the slot and posts the response
 * through the Requester. execute calls the Requester synchronously and only reads the slot.
 * Refusals reach an enqueue listener as a dispatched response and an execute caller as the return
 * value, with -1 or null in the payload fields.
 */
package com.samsung.android.sdk.friends.internal;

import androidx.annotation.NonNull;

import com.samsung.android.sdk.friends.util.Logger;
import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.fsh.FshRequest;
import com.samsung.android.sdk.friends.fsh.FshResponse;
import com.samsung.android.sdk.friends.fsh.FshResponseCode;
import com.samsung.android.sdk.friends.fsh.FshResponseExtra;
import com.samsung.android.sdk.friends.fsh.FshResponseRemainingTime;
import com.samsung.android.sdk.friends.fsh.FshResponseToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The token, extra and remaining-time requests each have one slot, guarded by its own lock. The
 * slot holds the listener of a single pending enqueue. While that listener is pending, any further
 * request of the same kind is answered at once with BUSY.
 */
final class AccessoryImpl implements FshAccessory {

    /**
     * Target of every request and of every posted response. When null, the accessory counts as
     * closed and dispatch discards responses.
     */
    AccessoryBridge.Requester service;
    /**
     * Supplies the id, the cp service id and the attached and closed flags. When null, the getters
     * return null or false and every request answers CLOSED.
     */
    AccessoryInfo info;

    /**
     * Set by a successful claim in requestToken, and cleared either by onTokenResult or straight
     * away when the service refuses the request.
     */
    private FshAccessoryListener<FshResponseToken> tokenListener;
    /**
     * Each kind has its own lock, so a pending token request never makes an extra or
     * remaining-time request wait or answer BUSY.
     */
    private final Object tokenLock = new Object();

    private FshAccessoryListener<FshResponseExtra> extraListener;
    private final Object extraLock = new Object();

    private FshAccessoryListener<FshResponseRemainingTime> remainingTimeListener;
    private final Object remainingTimeLock = new Object();

    AccessoryImpl(@NonNull AccessoryBridge.Requester service,
                  AccessoryInfo info) {
        this.service = service;
        this.info = info;
    }

    /**
     * Each getter turns a null list into a new empty ArrayList on every call, so callers never see
     * null; a non-null list is returned as it was passed in.
     */
    static FshResponseExtra newExtraResponse(String accessoryId, int resultCode,
                                             List<String> keys, List<String> values) {
        return new FshResponseExtra(accessoryId, resultCode) {
            @Override
            public List<String> getKeyList() {
                return keys == null ? new ArrayList<String>() : keys;
            }

            @Override
            public List<String> getValueList() {
                return values == null ? new ArrayList<String>() : values;
            }
        };
    }

    /**
     * Refusals built in this class pass -1 as the remaining time.
     */
    static FshResponseRemainingTime newRemainingTimeResponse(String accessoryId, int resultCode, long remainingTime) {
        return new FshResponseRemainingTime(accessoryId, resultCode) {
            @Override
            public long getRemainingTime() {
                return remainingTime;
            }
        };
    }

    /**
     * Refusals built in this class pass a null token and -1 as the expiration time.
     */
    static FshResponseToken newTokenResponse(String accessoryId, int resultCode, String token, long expirationTime) {
        return new FshResponseToken(accessoryId, resultCode) {
            @Override
            public String getToken() {
                return token;
            }

            @Override
            public long getExpirationTime() {
                return expirationTime;
            }
        };
    }

    /**
     * Returns null when info is missing; every lookup is logged.
     */
    @Override
    public String getAccessoryId() {
        String accessoryId = null;
        if (info != null)
            accessoryId = info.accessoryId;

        Logger.debug("AccessoryFshImpl", "getAccessoryId: " + accessoryId);
        return accessoryId;
    }

    @Override
    public String getCpServiceId() {
        String cpServiceId = null;
        if (info != null)
            cpServiceId = info.cpServiceId;

        Logger.debug("AccessoryFshImpl", "getCpServiceId: " + cpServiceId);
        return cpServiceId;
    }

    @Override
    public boolean isAttached() {
        boolean attached = false;
        if (info != null) {
            attached = info.attached;
        }

        Logger.debug("AccessoryFshImpl", "isAttached: " + attached);
        return attached;
    }

    /**
     * Does nothing when info is null.
     */
    final void setAttached(boolean attached) {
        if (info != null)
            info.attached = attached;
    }

    /**
     * Closed when info or service is null or info.closed is set. Every request checks this first
     * and answers with CLOSED.
     */
    private boolean isClosed() {
        if (info != null && service != null && !info.closed) {
            return false;
        }
        Logger.warn("AccessoryFshImpl", "closed");
        return true;
    }

    /**
     * Equal when the other accessory's id is non-null and matches this one's id. An accessory with
     * null info equals nothing, itself included.
     */
    @Override
    public boolean equals(Object object) {
        if (info == null || object == null || !(object instanceof AccessoryImpl)) {
            return false;
        }
        String id = ((AccessoryImpl) object).getAccessoryId();
        return id != null && id.equals(info.accessoryId);
    }

    /**
     * Called with a token result from the service. A closed accessory returns here without reading
     * the slot, and a result that arrives with no pending enqueue is dropped.
     */
    public void onTokenResult(@FshResponseCode int resultCode, String token, long expirationTime) {
        if (isClosed())
            return;

        FshAccessoryListener<FshResponseToken> listener = null;
        // The slot is read and emptied in one locked step, so two results cannot both take the
        // same listener. The listener is posted to outside the lock, and the slot is already free
        // for a new enqueue by then.
        synchronized (tokenLock) {
            if (tokenListener != null) {
                listener = tokenListener;
                tokenListener = null;
            }
        }

        if (listener != null && info != null)
            dispatch(listener, newTokenResponse(info.accessoryId, resultCode, token, expirationTime));
    }

    /**
     * Same take-and-clear sequence as onTokenResult, for the remaining-time slot.
     */
    public void onRemainingTimeResult(@FshResponseCode int resultCode, long remainingTime) {
        if (isClosed())
            return;

        FshAccessoryListener<FshResponseRemainingTime> listener = null;
        synchronized (remainingTimeLock) {
            if (remainingTimeListener != null) {
                listener = remainingTimeListener;
                remainingTimeListener = null;
            }
        }

        if (listener != null && info != null)
            dispatch(listener, newRemainingTimeResponse(info.accessoryId, resultCode, remainingTime));
    }

    /**
     * Same take-and-clear sequence as onTokenResult, for the extra slot shared by every load,
     * save, remove and clear.
     */
    public void onExtraResult(@FshResponseCode int resultCode, List<String> keys, List<String> values) {
        if (isClosed())
            return;

        FshAccessoryListener<FshResponseExtra> listener = null;
        synchronized (extraLock) {
            if (extraListener != null) {
                listener = extraListener;
                extraListener = null;
            }
        }

        if (listener != null && info != null)
            dispatch(listener, newExtraResponse(info.accessoryId, resultCode, keys, values));
    }

    /**
     * Responses are handed to the Requester's postResponse rather than given to the listener here;
     * with no service, the response is discarded.
     */
    private void dispatch(FshAccessoryListener listener, FshResponse response) {
        if (service != null)
            service.postResponse(listener, response);
    }

    /**
     * Returns true only when the slot was free and the service accepted the request. A null
     * listener gives false with no response. A closed accessory or a taken slot gives false plus a
     * CLOSED or BUSY response. A refusal by the service gives false with no response to the
     * listener.
     */
    private boolean requestRemainingTime(FshAccessoryListener<FshResponseRemainingTime> listener) {
        if (listener == null)
            return false;

        if (isClosed()) {
            // The CLOSED response carries a null id because info may be the missing part.
            dispatch(listener, newRemainingTimeResponse(null, FshResponseCode.CLOSED, -1));
            return false;
        }

        String accessoryId = info.accessoryId;
        // The service call is made while the lock is held. A concurrent enqueue therefore sees the
        // slot taken and gets BUSY, and a result arriving during the call waits until the slot is
        // settled.
        synchronized (remainingTimeLock) {
            if (remainingTimeListener == null) {
                remainingTimeListener = listener;
                if (service.requestRemainingTime(accessoryId))
                    return true;
                // The service took no request, so no result will free the slot.
                remainingTimeListener = null;
                return false;
            }
        }
        dispatch(listener, newRemainingTimeResponse(accessoryId, FshResponseCode.BUSY, -1));
        return false;
    }

    /**
     * Unlike enqueue, this never claims the slot. It answers BUSY only while an enqueued request
     * is pending.
     */
    private FshResponseRemainingTime executeRemainingTime() {
        if (isClosed()) {
            return newRemainingTimeResponse(null, FshResponseCode.CLOSED, -1);
        }

        String accessoryId = info.accessoryId;
        // Holding the lock through the synchronous service call keeps an enqueue from claiming the
        // slot until this call returns; the enqueue waits and then finds the slot free.
        synchronized (remainingTimeLock) {
            if (remainingTimeListener == null) {
                return (FshResponseRemainingTime) service.executeRemainingTime(accessoryId);
            }
        }
        return newRemainingTimeResponse(accessoryId, FshResponseCode.BUSY, -1);
    }

    /**
     * Same steps as requestRemainingTime, for the token slot: true only for an accepted request,
     * CLOSED or BUSY dispatched otherwise, and no response when the service refuses.
     */
    private boolean requestToken(FshAccessoryListener<FshResponseToken> listener) {
        if (listener == null)
            return false;

        if (isClosed()) {
            dispatch(listener, newTokenResponse(null, FshResponseCode.CLOSED, null, -1));
            return false;
        }

        String accessoryId = info.accessoryId;
        synchronized (tokenLock) {
            if (tokenListener == null) {
                tokenListener = listener;
                if (service.requestToken(accessoryId))
                    return true;
                // The service took no request, so no result will free the slot.
                tokenListener = null;
                return false;
            }
        }
        dispatch(listener, newTokenResponse(accessoryId, FshResponseCode.BUSY, null, -1));
        return false;
    }

    /**
     * Same rules as executeRemainingTime: closed gives CLOSED, a pending enqueue gives BUSY, and
     * otherwise the service answers directly.
     */
    private FshResponseToken executeToken() {
        if (isClosed()) {
            return newTokenResponse(null, FshResponseCode.CLOSED, null, -1);
        }

        String accessoryId = info.accessoryId;
        synchronized (tokenLock) {
            if (tokenListener == null) {
                return (FshResponseToken) service.executeToken(accessoryId);
            }
        }

        return newTokenResponse(accessoryId, FshResponseCode.BUSY, null, -1);
    }

    /**
     * Each call builds a new request object, but all of them share this accessory's single token
     * slot. Enqueueing on two separate request objects still gives BUSY to the second.
     */
    @Override
    public FshRequest<FshResponseToken> getToken() {
        return new FshRequest<FshResponseToken>() {
            @Override
            public boolean enqueue(FshAccessoryListener<FshResponseToken> listener) {
                Logger.debug("AccessoryFshImpl", "getToken: enqueue");
                return requestToken(listener);
            }

            @Override
            public FshResponseToken execute() {
                Logger.debug("AccessoryFshImpl", "getToken: execute");
                return executeToken();
            }
        };
    }

    /**
     * As with getToken, every returned request shares the one remaining-time slot.
     */
    @Override
    public FshRequest<FshResponseRemainingTime> getRemainingTime() {
        return new FshRequest<FshResponseRemainingTime>() {
            @Override
            public boolean enqueue(FshAccessoryListener<FshResponseRemainingTime> listener) {
                Logger.debug("AccessoryFshImpl", "getRemainingTime: enqueue");
                return requestRemainingTime(listener);
            }

            @Override
            public FshResponseRemainingTime execute() {
                Logger.debug("AccessoryFshImpl", "getRemainingTime: execute");
                return executeRemainingTime();
            }
        };
    }

    @Override
    public FshRequest<FshResponseExtra> saveExtra(String key, String value) {
        // A single key or value becomes a one-element list. Null stays null, so validation rejects
        // it as INVALID_REQUEST.
        List<String> extraKey = (key == null ? null : Collections.singletonList(key));
        List<String> extraValue = (value == null ? null : Collections.singletonList(value));
        // The singleton lists are built once here, so every enqueue or execute on this request
        // sends the same pair as type 3.
        return new FshRequest<FshResponseExtra>() {
            @Override
            public boolean enqueue(FshAccessoryListener<FshResponseExtra> listener) {
                Logger.debug("AccessoryFshImpl", "saveExtra: enqueue");
                return requestExtra(3, extraKey, extraValue, listener);
            }

            @Override
            public FshResponseExtra execute() {
                Logger.debug("AccessoryFshImpl", "saveExtra: execute");
                return executeExtra(3, extraKey, extraValue);
            }
        };
    }

    /**
     * The lists are kept by reference. Changes the caller makes before enqueue or execute are what
     * gets validated and sent, as type 4.
     */
    @Override
    public FshRequest<FshResponseExtra> saveExtra(List<String> keyList, List<String> valueList) {
        return new FshRequest<FshResponseExtra>() {
            @Override
            public boolean enqueue(FshAccessoryListener<FshResponseExtra> listener) {
                Logger.debug("AccessoryFshImpl", "saveExtraList: enqueue");
                return requestExtra(4, keyList, valueList, listener);
            }

            @Override
            public FshResponseExtra execute() {
                Logger.debug("AccessoryFshImpl", "saveExtraList: execute");
                return executeExtra(4, keyList, valueList);
            }
        };
    }

    /**
     * Type 1 loads the listed keys. Values are always null for loads and removes, which validation
     * accepts because only keys are required.
     */
    @Override
    public FshRequest<FshResponseExtra> loadExtra(List<String> keyList) {
        return new FshRequest<FshResponseExtra>() {
            @Override
            public boolean enqueue(FshAccessoryListener<FshResponseExtra> listener) {
                Logger.debug("AccessoryFshImpl", "loadExtraList: enqueue");
                return requestExtra(1, keyList, null, listener);
            }

            @Override
            public FshResponseExtra execute() {
                Logger.debug("AccessoryFshImpl", "loadExtraList: execute");
                return executeExtra(1, keyList, null);
            }
        };
    }

    @Override
    public FshRequest<FshResponseExtra> loadExtra(String key) {
        List<String> extraKey = (key == null ? null : Collections.singletonList(key));
        return new FshRequest<FshResponseExtra>() {
            @Override
            public boolean enqueue(FshAccessoryListener<FshResponseExtra> listener) {
                Logger.debug("AccessoryFshImpl", "loadExtra: enqueue");
                return requestExtra(0, extraKey, null, listener);
            }

            @Override
            public FshResponseExtra execute() {
                Logger.debug("AccessoryFshImpl", "loadExtra: execute");
                return executeExtra(0, extraKey, null);
            }
        };
    }

    /**
     * Type 2 carries no lists, and validation has no rule for it, so only the closed and busy
     * checks can refuse it.
     */
    @Override
    public FshRequest<FshResponseExtra> loadAllExtra() {
        return new FshRequest<FshResponseExtra>() {
            @Override
            public boolean enqueue(FshAccessoryListener<FshResponseExtra> listener) {
                Logger.debug("AccessoryFshImpl", "loadAllExtra: enqueue");
                return requestExtra(2, null, null, listener);
            }

            @Override
            public FshResponseExtra execute() {
                Logger.debug("AccessoryFshImpl", "loadAllExtra: execute");
                return executeExtra(2, null, null);
            }
        };
    }

    /**
     * Type 5 needs a non-null key; a null key leaves the list null and the request answers
     * INVALID_REQUEST.
     */
    @Override
    public FshRequest<FshResponseExtra> removeExtra(String key) {
        List<String> extraKey = (key == null ? null : Collections.singletonList(key));
        return new FshRequest<FshResponseExtra>() {
            @Override
            public boolean enqueue(FshAccessoryListener<FshResponseExtra> listener) {
                Logger.debug("AccessoryFshImpl", "removeExtra: enqueue");
                return requestExtra(5, extraKey, null, listener);
            }

            @Override
            public FshResponseExtra execute() {
                Logger.debug("AccessoryFshImpl", "removeExtra: execute");
                return executeExtra(5, extraKey, null);
            }
        };
    }

    /**
     * Type 6 needs a non-empty key list; an empty or null list answers INVALID_REQUEST.
     */
    @Override
    public FshRequest<FshResponseExtra> removeExtra(List<String> keyList) {
        return new FshRequest<FshResponseExtra>() {
            @Override
            public boolean enqueue(FshAccessoryListener<FshResponseExtra> listener) {
                Logger.debug("AccessoryFshImpl", "removeExtraList: enqueue");
                return requestExtra(6, keyList, null, listener);
            }

            @Override
            public FshResponseExtra execute() {
                Logger.debug("AccessoryFshImpl", "removeExtraList: execute");
                return executeExtra(6, keyList, null);
            }
        };
    }

    /**
     * Like loadAllExtra, type 7 passes no lists and is never refused by validation.
     */
    @Override
    public FshRequest<FshResponseExtra> clearExtra() {
        return new FshRequest<FshResponseExtra>() {
            @Override
            public boolean enqueue(FshAccessoryListener<FshResponseExtra> listener) {

                Logger.debug("AccessoryFshImpl", "clearExtra: enqueue");
                return requestExtra(7, null, null, listener);
            }

            @Override
            public FshResponseExtra execute() {
                Logger.debug("AccessoryFshImpl", "clearExtra: execute");
                return executeExtra(7, null, null);
            }
        };
    }

    /**
     * A null entry is skipped rather than rejected. Any entry containing | or : makes the whole
     * list invalid; for example, ["a", "b:c"] fails on its second entry.
     */
    private static boolean hasInvalidKey(List<String> keyList) {
        if (keyList != null) {
            for (String key : keyList) {
                if (key == null)
                    continue;
                if (key.contains("|") || key.contains(":"))
                    return true;
            }
        }
        return false;
    }

    /**
     * The save types 3 and 4 need both lists non-empty. Types 0, 1, 5 and 6 need a non-empty key
     * list. Any other type has no list rule.
     */
    private boolean isInvalidRequest(int type, List<String> keyList, List<String> valueList) {
        boolean invalid = false;
        switch (type) {
            case 3:
            case 4:
                if (keyList == null || valueList == null || keyList.isEmpty() || valueList.isEmpty())
                    invalid = true;
                break;
            case 0:
            case 1:
            case 5:
            case 6:
                if (keyList == null || keyList.isEmpty())
                    invalid = true;
                break;
            default:
        }

        // The separator check applies to values as well as keys, so saving the value "x|y" under a
        // valid key is still INVALID_REQUEST.
        if (!invalid && (hasInvalidKey(keyList) || hasInvalidKey(valueList))) {
            invalid = true;
        }

        return invalid;
    }

    /**
     * Checks run in order: null listener, closed, validation, slot. A request that fails
     * validation never claims the slot, so it leaves a pending extra request untouched.
     */
    private boolean requestExtra(int type, List<String> keys, List<String> values, FshAccessoryListener<FshResponseExtra> listener) {
        if (listener == null)
            return false;

        if (isClosed()) {
            dispatch(listener, newExtraResponse(null, FshResponseCode.CLOSED, null, null));
            return false;
        }

        String accessoryId = info.accessoryId;

        // Validation comes after the closed check, so a closed accessory answers CLOSED even for
        // an invalid request.
        if (isInvalidRequest(type, keys, values)) {
            dispatch(listener, newExtraResponse(accessoryId, FshResponseCode.INVALID_REQUEST, null, null));
            return false;
        }

        // Loads, saves, removes and clears all share this one slot. While a load is pending, a
        // save answers BUSY.
        synchronized (extraLock) {
            if (extraListener == null) {
                extraListener = listener;
                if (service.requestExtra(type, accessoryId, keys, values))
                    return true;
                // The service took no request, so no result will free the slot.
                extraListener = null;
                return false;
            }
        }
        dispatch(listener, newExtraResponse(accessoryId, FshResponseCode.BUSY, null, null));
        return false;
    }

    /**
     * Same order as requestExtra without the listener: closed, then validation, then slot. An
     * invalid request therefore reports INVALID_REQUEST even while an enqueue is pending.
     */
    private FshResponseExtra executeExtra(int type, List<String> keyList, List<String> valueList) {
        if (isClosed()) {
            return newExtraResponse(null, FshResponseCode.CLOSED, null, null);
        }

        String accessoryId = info.accessoryId;

        if (isInvalidRequest(type, keyList, valueList)) {
            return newExtraResponse(accessoryId, FshResponseCode.INVALID_REQUEST, null, null);
        }

        // The lock is held through the synchronous service call, so an enqueue made meanwhile
        // waits and then claims the slot once this call returns.
        synchronized (extraLock) {
            if (extraListener == null) {
                return (FshResponseExtra) service.executeExtra(type, accessoryId, keyList, valueList);
            }
        }

        return newExtraResponse(accessoryId, FshResponseCode.BUSY, null, null);
    }
}
