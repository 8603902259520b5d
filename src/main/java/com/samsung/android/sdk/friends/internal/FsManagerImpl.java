/*
 * Keeps one accessory object per accessory id, made on first mention and dropped when the service
 * reports an error or the manager closes. Accessories' requests go out through call as bundles to
 * the agent service held by serviceConnection: request* calls send sync=false and their answers
 * come back later through saveToken, updateRemainingTime and updateExtras, while execute* calls
 * send sync=true and turn the returned bundle into a response at once. State callbacks update the
 * attached flag and go to listenerManager for the app's listener. serviceConnection and
 * accessoryIds must be set before initializeAccessories runs.
 */
package com.samsung.android.sdk.friends.internal;

import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.mateservice.IAgentService;
import com.samsung.android.sdk.friends.FsError;
import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.FsState;
import com.samsung.android.sdk.friends.ListenerManager;
import com.samsung.android.sdk.friends.actions.ActionTarget;
import com.samsung.android.sdk.friends.util.Logger;
import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.fsh.FshResponse;
import com.samsung.android.sdk.friends.fsh.FshResponseCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Fs manager: one accessory object per accessory id, the agent service's requests, and its
 * answers and state changes routed to the accessories and the listener.
 */
public final class FsManagerImpl extends FsManager implements ActionTarget.ExtraActions, AccessoryBridge.Requester {
    private static final String TAG = "MgrFshImpl";

    public final ListenerManager<FshAccessory> listenerManager;
    /**
     * May stay null; call then answers null, so every request reports false or FAILURE.
     */
    public FsServiceConnection<FshAccessory> serviceConnection;
    /** The cp service ids whose accessories the app asked for. */
    public List<String> accessoryIds;
    /**
     * Keyed by accessory id, in first-seen order; every access goes through the synchronized
     * helpers below, which lock this object.
     */
    private final Map<String, AccessoryImpl> accessories = new LinkedHashMap<String, AccessoryImpl>();

    public FsManagerImpl(ListenerManager<FshAccessory> listenerManager) {
        this.listenerManager = listenerManager;
    }

    /**
     * An existing object is returned as is, ignoring the cpServiceId and attached given here, so
     * callers set attached again afterwards.
     */
    private synchronized AccessoryImpl accessory(String cpServiceId, String accessoryId, boolean attached) {
        AccessoryImpl accessory = accessories.get(accessoryId);
        if (accessory == null) {
            accessory = new AccessoryImpl(this, new AccessoryInfo(accessoryId, cpServiceId, attached));
            accessories.put(accessoryId, accessory);
        }
        return accessory;
    }

    private synchronized AccessoryImpl accessory(String accessoryId) {
        return accessories.get(accessoryId);
    }

    /**
     * A copy, so callers loop outside the lock and are not disturbed when closeAccessories clears
     * the map meanwhile.
     */
    private synchronized List<AccessoryImpl> all() {
        return new ArrayList<AccessoryImpl>(accessories.values());
    }

    /** The service's answer, or null without a service. */
    private Bundle call(int action, Bundle param) {
        // The volatile field is read once into a local, so a disconnect between the null check and
        // the call cannot null it under us.
        IAgentService service = serviceConnection == null ? null : serviceConnection.getService();
        if (service == null) {
            return null;
        }
        try {
            return service.executeAction(action, param);
        } catch (RemoteException e) {
            Logger.error(TAG, "service call failed");
            return null;
        }
    }

    /** Asks the service for the accessories of the requested ids and tells the listener. */
    void initializeAccessories() {
        Bundle param = new Bundle();
        // Fails with a NullPointerException if accessoryIds was never set.
        param.putStringArray("cpSvcIds", accessoryIds.toArray(new String[0]));
        Bundle result = call(IAgentService.ACTION_ACCESSORIES, param);
        // Entry i of accessoryIds, cpSvcIds and attached describes one accessory, so ids[1] pairs
        // with cpServiceIds[1] and attached[1].
        if (result == null || result.getStringArray("accessoryIds") == null) {
            listenerManager.notifyError(FsError.ILLEGAL_STATE);
            return;
        }
        String[] ids = result.getStringArray("accessoryIds");
        String[] cpServiceIds = result.getStringArray("cpSvcIds");
        boolean[] attached = result.getBooleanArray("attached");
        List<FshAccessory> found = new ArrayList<FshAccessory>();
        for (int i = 0; i < ids.length; i++) {
            AccessoryImpl accessory = accessory(cpServiceIds[i], ids[i], attached[i]);
            // Needed because an accessory known before keeps its old flag when looked up.
            accessory.setAttached(attached[i]);
            found.add(accessory);
        }
        // Every accessory in the answer is reported, in the service's order, including ones
        // already known.
        listenerManager.notifyInitialized(found);
    }

    /** Every error the listener hears leaves the known accessories closed. */
    public void onServiceError(@FsError int error) {
        Logger.warn(TAG, "service error " + error);
        // Each object is marked closed and forgotten, so a later mention of the same id makes a
        // fresh object.
        closeAccessories();
    }

    private synchronized void closeAccessories() {
        for (AccessoryImpl accessory : accessories.values()) {
            accessory.info.closed = true;
        }
        accessories.clear();
    }

    @Override
    public void close() {
        // Unbinds the service before closing accessories and releasing the listener manager;
        // serviceConnection may be null if it was never set.
        if (serviceConnection != null) {
            serviceConnection.close();
        }
        closeAccessories();
        listenerManager.release();
    }

    // Requests (AccessoryBridge.Requester)

    @Override
    public void postResponse(final FshAccessory.FshAccessoryListener listener, final FshResponse response) {
        // postToListener answers whether the task was queued; when it was not, the response is
        // only logged and the listener never hears it.
        boolean posted = listenerManager.postToListener(new Runnable() {
            // The listener is raw-typed, so the response goes through without checking that it
            // fits the listener's type parameter.
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                listener.onResponse(response);
            }
        });
        if (!posted) {
            Logger.warn(TAG, "response dropped: " + response.getAccessoryId());
        }
    }

    /**
     * The accessory is named as resourceId; sync is true for execute* calls, whose answer is read
     * from the returned bundle, and false for request* calls, answered later through the
     * callbacks.
     */
    private static Bundle param(String accessoryId, boolean sync) {
        Bundle param = new Bundle();
        param.putString("resourceId", accessoryId);
        param.putBoolean("sync", sync);
        return param;
    }

    private boolean request(int action, Bundle param) {
        Bundle result = call(action, param);
        // True only when the service answered and set resultBoolean; a missing key reads as false.
        return result != null && result.getBoolean("resultBoolean");
    }

    private static int code(Bundle result) {
        // No answer, or an answer without responseCode, counts as FAILURE.
        return result == null ? FshResponseCode.FAILURE : result.getInt("responseCode", FshResponseCode.FAILURE);
    }

    @Override
    public boolean requestToken(String accessoryId) {
        return request(IAgentService.ACTION_TOKEN, param(accessoryId, false));
    }

    @Override
    public FshResponse executeToken(String accessoryId) {
        Bundle result = call(IAgentService.ACTION_TOKEN, param(accessoryId, true));
        // Without an answer the token is null and the expiration -1; an answer without
        // timeMilliSec also gives -1.
        return AccessoryImpl.newTokenResponse(accessoryId, code(result), result == null ? null : result.getString("resourceToken"),
                result == null ? -1 : result.getLong("timeMilliSec", -1));
    }

    @Override
    public boolean requestRemainingTime(String accessoryId) {
        return request(IAgentService.ACTION_REMAINING_TIME, param(accessoryId, false));
    }

    @Override
    public FshResponse executeRemainingTime(String accessoryId) {
        Bundle result = call(IAgentService.ACTION_REMAINING_TIME, param(accessoryId, true));
        return AccessoryImpl.newRemainingTimeResponse(accessoryId, code(result), result == null ? -1 : result.getLong("timeMilliSec", -1));
    }

    private static Bundle extraParam(int type, String accessoryId, List<String> keys, List<String> values, boolean sync) {
        Bundle param = param(accessoryId, sync);
        param.putInt("subAction", type);
        // type passes through as subAction; null key or value lists go out as null arrays, not
        // empty ones.
        param.putStringArray("arrayKey", keys == null ? null : keys.toArray(new String[0]));
        param.putStringArray("arrayValue", values == null ? null : values.toArray(new String[0]));
        return param;
    }

    private static List<String> list(String[] array) {
        // Copied into an ArrayList because Arrays.asList alone is fixed-size; null stays null.
        return array == null ? null : new ArrayList<String>(Arrays.asList(array));
    }

    @Override
    public boolean requestExtra(int type, String accessoryId, List<String> keys, List<String> values) {
        return request(IAgentService.ACTION_EXTRA, extraParam(type, accessoryId, keys, values, false));
    }

    @Override
    public FshResponse executeExtra(int type, String accessoryId, List<String> keys, List<String> values) {
        Bundle result = call(IAgentService.ACTION_EXTRA, extraParam(type, accessoryId, keys, values, true));
        // The key and value lists are null when the answer or its arrays are missing.
        return AccessoryImpl.newExtraResponse(accessoryId, code(result), result == null ? null : list(result.getStringArray("arrayKey")),
                result == null ? null : list(result.getStringArray("arrayValue")));
    }

    // The service's answers and states (ActionTarget.ExtraActions)

    /** A state of the whole service, told to every accessory; SERVICE_REMOVED detaches them. */
    @Override
    public boolean checkState(int state) {
        for (AccessoryImpl accessory : all()) {
            // Only SERVICE_REMOVED changes the flag, and before the notification, so it is already
            // updated when the listener is told; other states pass on untouched.
            if (state == FsState.SERVICE_REMOVED) {
                accessory.setAttached(false);
            }
            listenerManager.notifyAccessoryStateChanged(accessory, state);
        }
        // True even when no accessory is known.
        return true;
    }

    /** An accessory of the app's cp service changed state (attached, detached, set up, expired). */
    @Override
    public boolean loadToken(String cpSvcId, String resourceId, int state) {
        // Every state but DETACHED_ACCESSORY counts as attached: ACCESSORY_SETUP_COMPLETED (4)
        // makes it true, DETACHED_ACCESSORY (2) false. An unknown id is added here, so accessories
        // can appear after initialization.
        AccessoryImpl accessory = accessory(cpSvcId, resourceId, state != FsState.DETACHED_ACCESSORY);
        accessory.setAttached(state != FsState.DETACHED_ACCESSORY);
        return listenerManager.notifyAccessoryStateChanged(accessory, state);
    }

    @Override
    public boolean saveToken(String resourceId, String token, long expirationTime, int responseCode) {
        // Asynchronous answers reach only accessories still known; for an unknown or forgotten id
        // the answer is dropped and false returned.
        AccessoryImpl accessory = accessory(resourceId);
        if (accessory != null) {
            accessory.onTokenResult(responseCode, token, expirationTime);
        }
        return accessory != null;
    }

    @Override
    public boolean updateRemainingTime(String resourceId, long remainingTime, int responseCode) {
        AccessoryImpl accessory = accessory(resourceId);
        if (accessory != null) {
            accessory.onRemainingTimeResult(responseCode, remainingTime);
        }
        return accessory != null;
    }

    @Override
    public boolean updateExtras(int subAction, String resourceId, String[] keyList, String[] valueList, int responseCode) {
        AccessoryImpl accessory = accessory(resourceId);
        if (accessory != null) {
            accessory.onExtraResult(responseCode, list(keyList), list(valueList));
        }
        return accessory != null;
    }

    /** Extra data for no one accessory: it answers whichever extra request is waiting. */
    @Override
    public boolean updateExtraArrays(String[] keyList, String[] valueList) {
        for (AccessoryImpl accessory : all()) {
            // Each known accessory gets the same SUCCESS answer with its own copies of the lists.
            accessory.onExtraResult(FshResponseCode.SUCCESS, list(keyList), list(valueList));
        }
        return true;
    }
}
